package com.calvalio.webcontainer.jsbridge;

import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;

/**
 * A fragment without a view that starts activities for their result and hands each result to the
 * callback given with its start.
 */
public class HookActivityResultFragment extends Fragment {
    private final SparseArray<HookActivityResult.Callback> callbacks = new SparseArray<>();
    private int nextRequestCode = 1;

    public HookActivityResultFragment() {
    }

    public void startActivityForResult(Intent intent, HookActivityResult.Callback callback) {
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HookActivityResult.Callback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
