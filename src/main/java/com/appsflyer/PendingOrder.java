package com.appsflyer;

// 发给游戏的待处理订单：商品 id 与订单号
public class PendingOrder {
    /**
     * Both fields stay null until filled; nothing here checks them.
     */
    public String id;
    public String orderId;
}
