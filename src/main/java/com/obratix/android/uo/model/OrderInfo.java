package com.obratix.android.uo.model;

/**
 * The game's order as passed to pay: amount in cents, count, the game's trade number and the
 * channel's pass-through data.
 */
public class OrderInfo {
    public int moneyAmount;
    public int productCount;
    public String tradeNo;
    public String subject;
    public String extInfo;
    public String productName;
    public String order_sign;
    public String notify_url;

    public OrderInfo() {
    }
}
