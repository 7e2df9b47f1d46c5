/*
 * Wraps a title-less platform dialog built from a layout holding a title and a button row. create
 * stores the dialog and both views, and every other method reads them, so create has to run before
 * any of them.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.app3075.R;

/**
 * A dialog with a title and a row of buttons. create() shows it; the title and buttons may be set after.
 */
public class TextDialog {
    private Dialog dialog;
    private TextView titleTv;
    private LinearLayout buttonLl;

    /**
     * Each call builds a new dialog and replaces the stored dialog and views with the new ones.
     */
    public Dialog create(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text);
        titleTv = (TextView) dialog.findViewById(R.id.dialogTitleTv);
        buttonLl = (LinearLayout) dialog.findViewById(R.id.dialogButtonLl);
        dialog.show();
        return dialog;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Each button is a centred text view added to the end of the row, with its label in the app
     * bar colour.
     */
    public void addButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(dialog.getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(dialog.getContext().getResources().getColor(R.color.app_bar));
        button.setOnClickListener(listener);
        // Width 0 with weight 1 makes all buttons share the row equally: three buttons in a 300 px
        // row are 100 px each.
        buttonLl.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
