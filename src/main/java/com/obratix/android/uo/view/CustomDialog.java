/*
 * Builds its whole view in code in onCreate from the fields that the two chained setters store, so
 * both setters must be called before the first show. Text set after the dialog has been created is
 * not displayed, but the listener is read only at click time, so replacing it later does take
 * effect.
 */
package com.obratix.android.uo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Notice dialog: one text and one confirm button. Confirm closes the dialog, then calls the
 * listener. It can only be closed through the button, so the listener always runs.
 */
public class CustomDialog extends Dialog {
    private String content;
    private String confirmText;
    /**
     * A null listener leaves the button only closing the dialog.
     */
    private OnConfirmClickListener confirmClickListener;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomDialog setConfirmButton(String confirmText, OnConfirmClickListener listener) {
        this.confirmText = confirmText;
        this.confirmClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because a window feature requested
        // after content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Turns off back-key and outside-touch dismissal.
        setCancelable(false);
        // 16 dp in pixels, e.g. 32 px at density 2.0. It is used for the outer padding, the
        // button's side padding and its top margin, and halved to 16 px for the button's vertical
        // padding.
        int padding = dp2px(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView contentView = new TextView(getContext());
        contentView.setTextColor(Color.parseColor("#FF333333"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setText(content);
        root.addView(contentView);

        TextView confirmView = new TextView(getContext());
        confirmView.setTextColor(Color.WHITE);
        confirmView.setBackgroundColor(Color.parseColor("#FF20AAE2"));
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setPadding(padding, padding / 2, padding, padding / 2);
        confirmView.setText(confirmText);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so a listener that opens another dialog or
                // finishes the activity does so with this dialog already closing.
                dismiss();
                if (confirmClickListener != null) {
                    confirmClickListener.doConfirm();
                }
            }
        });
        // The button fills the width under the text, one padding unit below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        root.addView(confirmView, params);
        setContentView(root);
    }

    private int dp2px(float dp) {
        // The cast truncates the float: 16 dp at density 1.33 is 21.28, which gives 21, where
        // DensityUtil.dip2px rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public interface OnConfirmClickListener {
        void doConfirm();
    }
}
