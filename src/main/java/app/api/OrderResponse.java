/*
 * Maps an order result: a status and code, plus the order type and quantity.
 */
package app.api;

import json.JsonField;
import net.BaseResponse;

public class OrderResponse extends BaseResponse<OrderResponse.OrderData> {

    public static class OrderData {
        @JsonField("")
        public int status;

        @JsonField("")
        public String code;

        @JsonField("")
        public String type;

        @JsonField("")
        public int quantity;
    }
}
