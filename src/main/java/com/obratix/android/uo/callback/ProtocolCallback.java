package com.obratix.android.uo.callback;

import com.obratix.android.uo.model.ProtocolResponse;

/**
 * Receives the privacy protocol fetch, successful or not.
 */
public interface ProtocolCallback {
    void onGetPrivacyProtocolText(ProtocolResponse response);
}
