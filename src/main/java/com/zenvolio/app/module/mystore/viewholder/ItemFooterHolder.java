/*
 * Wraps a list footer row and looks up its root, content area, progress bar and text once, leaving
 * the package-private fields for code in this package to change.
 */
package com.zenvolio.app.module.mystore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvolio.app3075.R;

public class ItemFooterHolder extends RecyclerView.ViewHolder {
    View rootView;
    View content;
    final ProgressBar progressBar;
    final TextView textView;
    public ItemFooterHolder(View itemView) {
        super(itemView);
        rootView=itemView.findViewById(R.id.item_rootView);
        content=itemView.findViewById(R.id.content);
        // The content area is forced visible whenever a holder is created.
        content.setVisibility(View.VISIBLE);
        progressBar=itemView.findViewById(R.id.progressBar);
        textView=itemView.findViewById(R.id.textView);
    }

}
