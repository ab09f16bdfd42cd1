/*
 * Base for dialogs with fully custom content. The framework calls onCreate, then onCreateDialog,
 * then onCreateView; the subclass supplies its layout and setup through the abstract hooks and
 * decides for itself whether the back key dismisses.
 */
package com.base.commonwidget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog fragment without a title or window background: the subclass builds its view in
 * getRootView, then initFragmentView runs; the back key goes to onKeyBackEvent and closes nothing
 * by itself.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getRootView(inflater, container, savedInstanceState);
        // Runs before the root view is returned, so setup must use the view from getRootView
        // rather than getView(), which is still null at this point.
        initFragmentView();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window lets the layout's own shape and margins show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onKeyBackEvent();
                    }
                    // Both the down and the up event are consumed, so the dialog never cancels on
                    // back by itself and the hook fires once per press, on release.
                    return true;
                }
                // Other keys fall through to the dialog's normal handling.
                return false;
            }
        });
        return dialog;
    }

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initFragmentView();

    public abstract void onKeyBackEvent();
}
