/*
 * Message describing a purchase: token, state, an untyped payload, currency, order number, amount,
 * quantity and type. The constructor sets a decoded type and an empty payload.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

public class PurchaseRequest extends GenericMessage<PurchaseRequest.PurchaseData> {
    public PurchaseRequest() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new PurchaseData();
    }

    public static class PurchaseData {
        @Labeled("")
        public String purchaseToken;
        @Labeled("")
        public int purchaseState;
        /**
         * Declared as Object, so a value of any type can be assigned here.
         */
        @Labeled("")
        public Object payload;
        @Labeled("")
        public String currency;
        @Labeled("")
        public String orderNumber;
        /**
         * Stored as a float, so the amount keeps only float precision.
         */
        @Labeled("")
        public float amount;
        @Labeled("")
        public int quantity;
        @Labeled("")
        public String type;
    }
}
