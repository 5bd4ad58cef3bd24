/*
 * Message describing one product by id, title, quantity and a type string. The constructor sets
 * the decoded message type, which is a separate field from the payload's own type.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

public class ProductDetails extends GenericMessage<ProductDetails.ProductDetailsData> {
    public ProductDetails() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new ProductDetailsData();
    }

    public static class ProductDetailsData {
        @Labeled("")
        public int id;

        @Labeled("")
        public String title;

        @Labeled("")
        public int quantity;

        @Labeled("")
        public String type;
        /**
         * Starts at 0 like the other int fields; the explicit initializer only makes that default
         * visible.
         */
        @Labeled("")
        public int retryCount = 0;
    }
}
