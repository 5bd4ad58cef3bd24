/*
 * Plain data holder: a product id, a type and two more strings.
 */
package com.appsflyer;

// 发给游戏的商品信息：id、价格、标题、类型
public class ProductInfo {
    public String id;
    public String HV;
    public String HW;
    public String type;
}
