/*
 * Fetches the privacy protocol off the main thread and passes a ProtocolResponse to the callback.
 * On success the response holds the model with code 200; on failure it holds the exception's code
 * and message.
 */
package com.obratix.android.uo.api;

import android.content.Context;
import android.os.AsyncTask;

import com.obratix.android.uo.callback.ProtocolCallback;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.ProtocolResponse;

public class BSPrivacyProtocolTask extends AsyncTask<String, Void, ProtocolResponse> {
    private ProtocolCallback callback;
    private Context mContext;

    public BSPrivacyProtocolTask(Context context, ProtocolCallback callback) {
        mContext = context;
        this.callback = callback;
    }

    @Override
    protected ProtocolResponse doInBackground(String... args) {
        // The task arguments are not read; only the stored context is used.
        ProtocolResponse rsp = new ProtocolResponse();
        try {
            ProtocolModel protocolModel = ObraTixProxyApi.getUserPrivacyProtocol(mContext);
            rsp.setProtocolModel(protocolModel);
            rsp.setCode(200);
        } catch (ObraTixProxyApiException exp) {
            exp.printStackTrace();
            rsp.setCode(exp.mCode);
            rsp.setMessage(exp.getMessage());
        }
        return rsp;
    }

    /**
     * AsyncTask runs this on the main thread; callback must be non-null.
     */
    protected void onPostExecute(final ProtocolResponse rsp) {
        callback.onGetPrivacyProtocolText(rsp);
    }
}
