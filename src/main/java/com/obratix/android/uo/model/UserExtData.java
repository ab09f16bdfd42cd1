package com.obratix.android.uo.model;

import android.text.TextUtils;

/**
 * The role and server the player is on, reported by the game at enter-server and create-role.
 */
public class UserExtData {

    public enum Type {
        EnterServer,
        CreateRole
    }

    public Type dataType;
    public RoleInfo roleInfo;
    public ServerInfo serverInfo;

    public static class RoleInfo {
        public String id;
        public String name;
    }

    public static class ServerInfo {
        public String id;
        public String name;
        public String cp_id;
        public String cp_name;
    }

    /**
     * True when the type, the role's id and name and the server's id are all given.
     */
    public boolean isComplete() {
        return dataType != null && roleInfo != null && serverInfo != null
                && !TextUtils.isEmpty(roleInfo.id) && !TextUtils.isEmpty(roleInfo.name)
                && !TextUtils.isEmpty(serverInfo.id);
    }
}
