package com.obratix.android.uo.callback;

import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.model.User;

/**
 * Login state changes reported to the game.
 */
public interface UserListener {
    void onLoginSuccess(User user);

    void onLoginFailed(ObraTixError error);

    void onLogout();
}
