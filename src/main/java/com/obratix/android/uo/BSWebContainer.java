package com.obratix.android.uo;

import android.content.Context;

import com.calvalio.webcontainer.BusinessInfo;
import com.obratix.android.uo.jsbridge.BusinessInfoInternal;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;

/**
 * Keeps the logged-in user and the role data the game last reported, for the pages of the web
 * container: getBusinessInfo gives the device, game and user strings that its info handlers answer.
 */
public class BSWebContainer {
    private static final BSWebContainer instance = new BSWebContainer();
    private User user;
    private UserExtData userExtData;

    public static BSWebContainer getInstance() {
        return instance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserExtData(UserExtData userExtData) {
        this.userExtData = userExtData;
    }

    public BusinessInfo getBusinessInfo(Context context) {
        return new BusinessInfo(BusinessInfoInternal.getDeviceInfo(context), BusinessInfoInternal.getGameInfo(context),
                BusinessInfoInternal.getUserInfo(user, userExtData));
    }
}
