package com.obratix.android.uo.callback;

import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.model.HistoryOrderModel;

import java.util.List;

/**
 * One page of the order history, with whether more follow and the token of the next page.
 */
public interface OrderListCallbackListener {
    void onSuccess(List<HistoryOrderModel> orders, boolean hasMore, String nextPageToken);

    void onFailed(ObraTixError error);
}
