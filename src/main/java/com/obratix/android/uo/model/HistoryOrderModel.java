/*
 * Holds one order row built by fromJson. Each field is read with opt getters, so a missing key
 * leaves "" for strings and 0 for numbers.
 */
package com.obratix.android.uo.model;

import org.json.JSONObject;

/**
 * One order of the player's history, as the server lists it.
 */
public class HistoryOrderModel {
    public String order_no;
    public String out_trade_no;
    public String product_id;
    public String subject;
    public int money;
    public int status;
    public long create_time;

    /**
     * json must not be null; optString is called on it directly.
     */
    public static HistoryOrderModel fromJson(JSONObject json) {
        HistoryOrderModel model = new HistoryOrderModel();
        model.order_no = json.optString("order_no");
        model.out_trade_no = json.optString("out_trade_no");
        model.product_id = json.optString("product_id");
        model.subject = json.optString("subject");
        // money and status are read as ints; a value that is not numeric gives 0.
        model.money = json.optInt("money");
        model.status = json.optInt("status");
        model.create_time = json.optLong("create_time");
        return model;
    }
}
