/*
 * Gives the example game one screen that reuses the GameSdkProxy the splash created, hands each
 * lifecycle event it overrides to that proxy, and offers small methods the runner calls to reach
 * the SDK API. Each method builds its request from a few inputs and passes a callback that turns
 * every answer into one line through say, so the answers end up in heard in the order they arrive.
 * The user listener is registered in onCreate, so login and logout results are heard only once the
 * activity has been created.
 */
package com.obratix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;

import java.util.List;

/** The example game: forwards its lifecycle to the SDK, listens for the user and calls the API. */
public class ExampleGameActivity extends Activity {

    /**
     * Read once when the activity object is constructed, so the splash's loadGameSdkProxy must
     * already have created the proxy; otherwise this stays null for the life of the activity.
     */
    final GameSdkProxy sdk = ExampleSplashActivity.sdk;

    /** What the game heard, in order (the runner prints it, tests read it). */
    static final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Appends to heard before printing, so a reader of heard sees the same lines, in the same
     * order, as the console.
     */
    static void say(String line) {
        heard.add(line);
        System.out.println("GAME " + line);
    }

    /**
     * Makes a callback that prefixes every answer with the call's name, so answers to different
     * calls can be told apart in heard.
     */
    CallbackListener listener(final String call) {
        return new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // A success with a null bundle is printed as "{}", so an empty answer still
                // produces a line.
                say(call + " onSuccess " + (bundle == null ? "{}" : bundle.toString()));
            }

            @Override
            public void onFailed(ObraTixError error) {
                say(call + " onFailed " + error);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is handed onCreate first, and only then is the user listener registered.
        sdk.onCreate(this, savedInstanceState);
        sdk.setUserListener(new UserListener() {
            @Override
            public void onLoginSuccess(User user) {
                say("onLoginSuccess userID=" + user.userID + " channelUID=" + user.channelUID);
            }

            @Override
            public void onLoginFailed(ObraTixError error) {
                say("onLoginFailed " + error);
            }

            @Override
            public void onLogout() {
                say("onLogout");
            }
        });
    }

    void init() {
        sdk.init(this, listener("init"));
    }

    void pay(int amount, String product) {
        OrderInfo order = new OrderInfo();
        order.moneyAmount = amount;
        order.productCount = 1;
        // The trade number is unique only to the millisecond: two orders made in the same
        // millisecond would share it.
        order.tradeNo = "game-" + System.currentTimeMillis();
        order.subject = product;
        order.productName = product;
        order.extInfo = "example";
        sdk.pay(this, order, listener("pay"));
    }

    void payLegacy(int amount, String product) {
        // Sends the same kind of order as pay, but with positional arguments and the fixed strings
        // "example-uid" and "example"; its answers are tagged "pay8" so they differ from pay's.
        sdk.pay(this, amount, product, 1, "game-" + System.currentTimeMillis(), "example-uid", "example", listener("pay8"));
    }

    void queryHistoryOrders() {
        // Passes 1, 10 and an empty string; the success line reports only the number of orders and
        // hasMore, not the orders themselves.
        sdk.queryHistoryOrders(this, 1, 10, "", new OrderListCallbackListener() {
            @Override
            public void onSuccess(List<HistoryOrderModel> orders, boolean hasMore, String nextPageToken) {
                say("queryHistoryOrders onSuccess orders=" + orders.size() + " hasMore=" + hasMore);
            }

            @Override
            public void onFailed(ObraTixError error) {
                say("queryHistoryOrders onFailed " + error);
            }
        });
    }

    /**
     * Names are built from the ids, so server "301" and role "r1" become "server 301" and "role
     * r1".
     */
    void setUserExtData(UserExtData.Type type, String server, String role) {
        UserExtData data = new UserExtData();
        data.dataType = type;
        data.serverInfo = new UserExtData.ServerInfo();
        data.serverInfo.id = server;
        data.serverInfo.name = "server " + server;
        data.roleInfo = new UserExtData.RoleInfo();
        data.roleInfo.id = role;
        data.roleInfo.name = "role " + role;
        sdk.setUserExtData(this, data);
    }

    /**
     * Each lifecycle override calls super first and then the SDK method of the same name with this
     * activity, so the SDK sees the events in the order the framework delivers them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes reach the SDK unchanged, so the SDK can recognise results of
        // screens it started itself.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }
}
