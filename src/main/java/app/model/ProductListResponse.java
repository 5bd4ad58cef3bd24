/*
 * Message listing products, each held as a ProductItem. The constructor sets a decoded type and a
 * payload whose products list stays null until assigned.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

import java.util.List;

public class ProductListResponse extends GenericMessage<ProductListResponse.ProductListData> {
    public ProductListResponse() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new ProductListData();
    }

    public static class ProductListData {
        @Labeled("")
        public List<ProductItem> products;
    }

    /**
     * Has the same id, title and type fields as ProductDetailsData, without quantity or retry
     * count.
     */
    public static class ProductItem {
        @Labeled("")
        public int id;
        @Labeled("")
        public String title;
        @Labeled("")
        public String type;
    }
}
