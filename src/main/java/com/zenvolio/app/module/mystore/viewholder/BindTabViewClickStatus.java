/*
 * Links an event tab, a goods tab and a calendar icon to one click listener. addView registers the
 * views. A tab click marks that tab selected and the other not, then tells the callback which tab
 * it was. A calendar click is passed straight on.
 */
package com.zenvolio.app.module.mystore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps the event and goods tabs of a header in step and hands their clicks, and the calendar
 * icon's, to the host.
 */
public class BindTabViewClickStatus implements View.OnClickListener {

    public interface Callback {
        void onTabClick(boolean isGoodsList);

        void onCalendarClick();
    }

    private final Callback callback;
    private TextView eventTv, goodsTv;
    private ImageView calendarIv;

    public BindTabViewClickStatus(Callback callback) {
        this.callback = callback;
    }

    /**
     * Must run before setIsGoodsList or any click, since both use these fields.
     */
    public void addView(TextView eventTv, TextView goodsTv, ImageView calendarIv) {
        this.eventTv = eventTv;
        this.goodsTv = goodsTv;
        this.calendarIv = calendarIv;
        eventTv.setOnClickListener(this);
        goodsTv.setOnClickListener(this);
        calendarIv.setOnClickListener(this);
    }

    public void setIsGoodsList(boolean isGoodsList) {
        eventTv.setSelected(!isGoodsList);
        goodsTv.setSelected(isGoodsList);
    }

    @Override
    public void onClick(View v) {
        if (v == calendarIv) {
            callback.onCalendarClick();
        } else {
            // Any clicked view other than the calendar counts as a tab: goods only if it is
            // goodsTv, otherwise event. Selection changes before the callback runs.
            setIsGoodsList(v == goodsTv);
            callback.onTabClick(v == goodsTv);
        }
    }
}
