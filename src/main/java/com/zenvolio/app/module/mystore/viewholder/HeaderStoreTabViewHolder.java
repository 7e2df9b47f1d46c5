/*
 * Holds the header row of a store list: event and goods tabs, a calendar icon, and back and share
 * icons. The constructor hands the three tab views to the shared BindTabViewClickStatus.
 * bindHolder runs on each bind and shows back and share only inside DistributionMarketActivity. It
 * also hides the goods tab for a shop whose getHasShop() is not 1, and passes the current list
 * mode back to the same status object.
 */
package com.zenvolio.app.module.mystore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.module.mystore.activity.DistributionMarketActivity;
import com.zenvolio.app.module.mystore.adapter.RidShop;
import com.zenvolio.app3075.R;
import com.zenvolio.core.activity.SuperActivity;

public class HeaderStoreTabViewHolder extends RecyclerView.ViewHolder {
    private ImageView backIv,shareIv,calendarIv;
    private TextView eventTv,goodsTv;
    private SuperActivity activity;
    private BindTabViewClickStatus bindTabViewClickStatus;

    public HeaderStoreTabViewHolder(View itemView,
                                    BindTabViewClickStatus bindTabViewClickStatus) {
        super(itemView);
        eventTv=itemView.findViewById(R.id.eventTv);
        // The event tab starts selected, so a fresh header shows it as the active tab before any
        // click.
        eventTv.setSelected(true);
        goodsTv=itemView.findViewById(R.id.goodsTv);
        backIv=itemView.findViewById(R.id.backIv);
        shareIv=itemView.findViewById(R.id.shareIv);
        calendarIv=itemView.findViewById(R.id.calendarIv);
        this.bindTabViewClickStatus=bindTabViewClickStatus;
        // All three views are registered once per holder, here, not on every bind.
        bindTabViewClickStatus.addView(eventTv,goodsTv,calendarIv);
    }

    public void bindHolder(final SuperActivity activity, boolean isGoodsList, RidShop shop) {
        this.activity=activity;
        if(activity instanceof DistributionMarketActivity){
            // Only GONE is switched to VISIBLE; a view left INVISIBLE stays as it is.
            if(backIv.getVisibility()==View.GONE){
                backIv.setVisibility(View.VISIBLE);
            }
            if(shareIv.getVisibility()==View.GONE){
                shareIv.setVisibility(View.VISIBLE);
            }
            shareIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DistributionMarketActivity) activity).shareDistributionList();
                }
            });
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // A null shop leaves goodsTv as it is.
        if(shop!=null&&shop.getHasShop()!=1){
            goodsTv.setVisibility(View.GONE);
        }
        bindTabViewClickStatus.setIsGoodsList(isGoodsList);
    }



}
