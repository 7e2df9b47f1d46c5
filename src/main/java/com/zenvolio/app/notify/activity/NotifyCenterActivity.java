/*
 * Lists the notifications saved for the current role and marks them read once they are loaded.
 * onCreate looks up the role id, fills a NotifyAdapter from NotifyCenterHandler's list for that
 * role, and attaches it to the ListView. Only then does it call setAllRead. NotifyAdapter turns
 * each DbNotifyBean into a row with title, content and formatted time.
 */
package com.zenvolio.app.notify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.database.bean.DbNotifyBean;
import com.zenvolio.core.database.handler.NotifyCenterHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current role's notifications, newest first; opening the screen marks them read.
 */
public class NotifyCenterActivity extends AppBarActivity {

    /**
     * The screen needs no extras; getBindIid falls back to the app's own iid when "iid" is absent.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, NotifyCenterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_center);
        setAppBarTitle(getString(R.string.notify_center_title));
        // A guest gives id 0, so guests see the notifications stored under role 0.
        long roleId = BaseApplication.getCurrentUserRole(getBindIid()).getId();
        ListView listView = (ListView) findViewById(R.id.notifyList);
        // ListView shows notifyEmpty instead of the list whenever the adapter has no items.
        listView.setEmptyView(findViewById(R.id.notifyEmpty));
        NotifyAdapter adapter = new NotifyAdapter(this);
        adapter.addAll(NotifyCenterHandler.getInstance().getNotifyList(roleId));
        listView.setAdapter(adapter);
        // Runs after the list is read, so the rows are already loaded when they are marked read.
        NotifyCenterHandler.getInstance().setAllRead(roleId);
    }

    private static class NotifyAdapter extends ArrayAdapter<DbNotifyBean> {
        /**
         * Time pattern: four-digit year, month, day, then 24-hour hour and minute. The instance is
         * per adapter and used only from getView.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        NotifyAdapter(Context context) {
            super(context, R.layout.item_notify);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no row to reuse; a reused row just gets its texts
            // overwritten.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_notify, null);
            }
            DbNotifyBean bean = getItem(position);
            ((TextView) convertView.findViewById(R.id.notifyTitle)).setText(bean.getTitle());
            ((TextView) convertView.findViewById(R.id.notifyContent)).setText(bean.getContent());
            ((TextView) convertView.findViewById(R.id.notifyTime)).setText(format.format(new Date(bean.getTime())));
            return convertView;
        }
    }
}
