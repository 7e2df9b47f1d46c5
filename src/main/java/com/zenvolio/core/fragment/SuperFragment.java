package com.zenvolio.core.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;

public class SuperFragment extends Fragment implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();
    protected SuperActivity activity;
    protected View rootView;
    protected LayoutInflater layoutInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SuperActivity) context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void executeRequest(ApiRequest request) {
        executeRequest(request, true);
    }

    /**
     * Queues the request, tagged with this fragment so that onDestroy cancels it.
     * showLoading: whether the caller wants a loading indicator; this part of the app shows none.
     */
    public void executeRequest(ApiRequest request, boolean showLoading) {
        request.setTag(this);
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    public void onClick(View v) {
    }
}
