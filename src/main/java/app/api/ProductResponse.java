/*
 * Maps a product catalogue response: ProductData holds a status, a code and a list of ProductItem
 * entries. ProductDetailResponse reuses the same item class for a single product.
 */
package app.api;

import java.util.List;

import json.JsonField;
import net.BaseResponse;

public class ProductResponse extends BaseResponse<ProductResponse.ProductData> {

    public static class ProductData {
        @JsonField("")
        public int status;

        @JsonField("")
        public String code;

        @JsonField("")
        public List<ProductItem> products;
    }

    public static class ProductItem {
        @JsonField("")
        public int id;

        @JsonField("")
        public String type;

        @JsonField("")
        public String iconUrl;

        @JsonField("")
        public String description;

        /**
         * price is numeric, while priceText, currency and discountText are separate strings kept
         * alongside it, and nothing here derives one from another.
         */
        @JsonField("")
        public float price;

        @JsonField("")
        public String priceText;

        @JsonField("")
        public String currency;

        @JsonField("")
        public String discountText;

        @JsonField("")
        public float discount;

        @JsonField("")
        public int quantity;
    }

}
