/*
 * Plain data holder pairing a product id with its expiry time.
 */
package com.appsflyer;

// 发给游戏的已拥有商品：id 与到期时间
public class OwnedProduct {
    public String id;
    public long expireTime;
}
