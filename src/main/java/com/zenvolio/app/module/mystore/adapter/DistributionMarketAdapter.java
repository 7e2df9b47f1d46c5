/*
 * Drives a RecyclerView for the store list. Position 0 is a tab header, then one row per
 * DistributionItem, then a footer while loading is true. The host calls showLoading when a tab is
 * chosen, which clears the rows, and then setData with the fetched page, which appends rows and
 * removes the footer. Header tab and calendar clicks go through one shared BindTabViewClickStatus
 * whose callback is the activity. Tapping a row asks the activity to open a share poster for that
 * item.
 */
package com.zenvolio.app.module.mystore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.mystore.activity.DistributionMarketActivity;
import com.zenvolio.app.module.mystore.bean.DistributionItem;
import com.zenvolio.app.module.mystore.viewholder.BindTabViewClickStatus;
import com.zenvolio.app.module.mystore.viewholder.HeaderStoreTabViewHolder;
import com.zenvolio.app.module.mystore.viewholder.ItemFooterHolder;
import com.zenvolio.app3075.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store list: the tab header, the items of the chosen tab, and the footer while a page loads.
 */
public class DistributionMarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: the header is always present, and the footer only while loading.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final DistributionMarketActivity activity;
    /**
     * One instance serves every header holder this adapter creates, so tab selection lives in one
     * place.
     */
    private final BindTabViewClickStatus bindTabViewClickStatus;
    private final List<DistributionItem> items = new ArrayList<>();
    private RidShop shop;
    private boolean isGoodsList;
    private boolean loading;

    public DistributionMarketAdapter(DistributionMarketActivity activity) {
        this.activity = activity;
        bindTabViewClickStatus = new BindTabViewClickStatus(activity);
    }

    /**
     * Empties the list of the tab being loaded and shows the footer.
     */
    public void showLoading(boolean isGoodsList) {
        this.isGoodsList = isGoodsList;
        // Clearing here matters because setData appends rather than replaces.
        items.clear();
        loading = true;
        notifyDataSetChanged();
    }

    /**
     * The loaded page (null when the load failed); the footer goes.
     */
    public void setData(RidShop shop, List<DistributionItem> list) {
        // Stored even when list is null, so the header still rebinds with whatever shop came back.
        this.shop = shop;
        if (list != null) {
            // Appends, so two setData calls with no showLoading between them show both pages one
            // after the other.
            items.addAll(list);
        }
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Header plus rows plus an optional footer. For example, 5 rows when not loading gives 6,
        // and right after showLoading gives 2 (header and footer).
        return 1 + items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 5 rows, positions 1 to 5 are rows and position 6 is the footer, which exists only
        // while loading.
        return position <= items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderStoreTabViewHolder(inflater.inflate(R.layout.item_store_tab_header, parent, false),
                    bindTabViewClickStatus);
        } else if (viewType == TYPE_FOOTER) {
            return new ItemFooterHolder(inflater.inflate(R.layout.item_footer, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_distribution_market, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderStoreTabViewHolder) {
            ((HeaderStoreTabViewHolder) holder).bindHolder(activity, isGoodsList, shop);
        } else if (holder instanceof ItemHolder) {
            // Minus one because position 0 is the header, so position 1 shows items[0].
            final DistributionItem item = items.get(position - 1);
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.titleTv.setText(item.title);
            itemHolder.priceTv.setText(item.appPriceRange);
            itemHolder.infoTv.setText(item.city + "  " + item.day);
            // Only the first image is loaded, cropped to fill the view.
            if (item.images != null && item.images.length > 0) {
                Glide.with(activity).load(item.images[0]).centerCrop().into(itemHolder.imageIv);
            }
            // The listener is set on every bind, so a recycled holder opens the item it now shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openSharePoster(item);
                }
            });
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageIv;
        final TextView titleTv, priceTv, infoTv;

        ItemHolder(View itemView) {
            super(itemView);
            imageIv = itemView.findViewById(R.id.imageIv);
            titleTv = itemView.findViewById(R.id.titleTv);
            priceTv = itemView.findViewById(R.id.priceTv);
            infoTv = itemView.findViewById(R.id.infoTv);
        }
    }
}
