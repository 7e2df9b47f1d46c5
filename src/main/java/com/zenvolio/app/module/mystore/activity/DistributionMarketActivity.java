/*
 * Loads the signed-in role's store and one list from DISTRIBUTION_LIST into a single adapter,
 * which also receives this activity as its callback for tab and calendar clicks. Each tab switch
 * or picked day stores the choice in a field and calls loadData again. loadData reads isGoodsList
 * and day, cancels any earlier request tagged with this activity, and queues the new one. The
 * store from the last successful answer is kept across reloads, so failed loads still pass it to
 * the adapter, and sharing works only once it has arrived.
 */
package com.zenvolio.app.module.mystore.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;

import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.mystore.adapter.DistributionMarketAdapter;
import com.zenvolio.app.module.mystore.adapter.RidShop;
import com.zenvolio.app.module.mystore.bean.DistributionItem;
import com.zenvolio.app.module.mystore.viewholder.BindTabViewClickStatus;
import com.zenvolio.app.module.outdoors.activity.OutDoorShareBmActivity;
import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.bean.UserRole;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.BaseResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.GuestUtils;
import com.zenvolio.core.util.MyGsonUtils;

import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The store list of the signed-in role: events (of one day, once a day is picked) or goods.
 * An item opens its outdoor share poster.
 */
public class DistributionMarketActivity extends SuperActivity implements BindTabViewClickStatus.Callback {

    private DistributionMarketAdapter adapter;
    /**
     * Null until the first successful answer; a failed reload keeps the previous store.
     */
    private RidShop shop;
    /**
     * false means the events tab, true means the goods tab; starts on events.
     */
    private boolean isGoodsList;
    /**
     * A "yyyy-MM-dd" string, null until a day is picked; once set, it stays set.
     */
    private String day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_market);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DistributionMarketAdapter(this);
        recyclerView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // The adapter shows a loading state for the tab being asked for before the request goes
        // out.
        adapter.showLoading(isGoodsList);
        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(DistributionListResponse.class);
        apiParam.setUrl(Url.DISTRIBUTION_LIST);
        apiParam.putParam("iid", getBindIid());
        apiParam.putParam("rid", BaseApplication.getCurrentUserRole(getBindIid()).getId());
        // The tab goes to the server as 1 for goods and 0 for events.
        apiParam.putParam("tab", isGoodsList ? 1 : 0);
        // Once a day is picked it goes with every later request, including requests for the goods
        // tab.
        if (day != null) {
            apiParam.putParam("day", day);
        }
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<DistributionListResponse>(this) {
            @Override
            public void onResponse(DistributionListResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    shop = response.data.shop;
                    adapter.setData(shop, response.data.list);
                } else {
                    // On failure the adapter gets the last known store and a null list, so it can
                    // still draw the store while showing no items.
                    adapter.setData(shop, null);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network error is passed to the adapter the same way as a failed answer.
                adapter.setData(shop, null);
            }
        });
        // Only the last tab or day asked for is shown.
        BaseApplication.getInstance().getRequestQueue().cancelAll(this);
        // The tag is set after cancelAll has run, so only earlier requests are cancelled, never
        // this one.
        apiRequest.setTag(this);
        BaseApplication.getInstance().getRequestQueue().add(apiRequest);
    }

    @Override
    public void onTabClick(boolean isGoodsList) {
        // Switching tabs keeps any picked day.
        this.isGoodsList = isGoodsList;
        loadData();
    }

    @Override
    public void onCalendarClick() {
        // The picker opens at the current date.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1: month 0 with day 5 gives "-01-05";
                // Locale.US keeps the digits ASCII on every device locale.
                day = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                // A picked day always switches the list back to events.
                isGoodsList = false;
                loadData();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Sends the market's link through the system share sheet.
     */
    public void shareDistributionList() {
        // Nothing is shared until a successful load has supplied the store.
        if (shop == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shop.getUrl());
        startActivity(Intent.createChooser(send, "分享店铺"));
    }

    /**
     * Opens the item's outdoor share poster, shared as a distributor.
     */
    public void openSharePoster(DistributionItem item) {
        // A LinkedHashMap keeps the keys in insertion order in the JSON string.
        Map<String, Object> cardClick = new LinkedHashMap<>();
        cardClick.put("iid", item.iid);
        cardClick.put("appPriceRange", item.appPriceRange);
        cardClick.put("priceRange", item.priceRange);
        cardClick.put("tripDur", item.tripDur);
        cardClick.put("city", item.city);
        cardClick.put("tags", item.tags);
        Intent intent = new Intent(this, OutDoorShareBmActivity.class);
        intent.putExtra("type", true);
        intent.putExtra("club_desc", item.images);
        intent.putExtra("extra_title", item.title);
        intent.putExtra("url", item.url);
        intent.putExtra("cardClick", MyGsonUtils.gson.toJson(cardClick));
        // Guests send no name or imageUrl; otherwise the current role's nickname and avatar are
        // sent.
        if (!GuestUtils.isGuest()) {
            UserRole role = BaseApplication.getCurrentUserRole(getBindIid());
            intent.putExtra("name", role.getNickname());
            intent.putExtra("imageUrl", role.getImgPath());
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this activity's tag, so no listener runs after
        // destroy.
        BaseApplication.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
     * data: {"shop": the role's store, "list": the items of the tab}.
     */
    public static class DistributionListResponse extends BaseResponse {
        /**
         * Private, but read directly by the enclosing activity; the load code assumes it is set
         * whenever the answer is a success.
         */
        private Data data;

        static class Data {
            private RidShop shop;
            private List<DistributionItem> list;
        }
    }
}
