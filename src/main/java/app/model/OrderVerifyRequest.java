/*
 * Message carrying a SKU id, token, order id and package name for an order check. The constructor
 * sets a decoded type and an empty payload in which all four strings start null.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

public class OrderVerifyRequest extends GenericMessage<OrderVerifyRequest.OrderData> {
    public OrderVerifyRequest() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new OrderData();
    }

    public static class OrderData {
        @Labeled("")
        public String skuId;
        @Labeled("")
        public String token;
        @Labeled("")
        public String orderId;
        @Labeled("")
        public String packageName;
    }
}
