package com.obratix.android.uo.widget;

/**
 * One game role shown in the account unregistration record: name, server, level and creation
 * time, as the game gives them in its role JSON.
 */
public class AccountUnregisterGameRoleModel {
    public String role_name;
    public String server_name;
    public String level;
    public String time;
}
