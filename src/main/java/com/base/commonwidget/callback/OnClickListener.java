package com.base.commonwidget.callback;

import android.app.DialogFragment;

/**
 * A click on the retry dialog's refresh view; gets the dialog that shows it.
 */
public interface OnClickListener extends Callback.ICallback {
    void onClick(DialogFragment fragment);
}
