/*
 * Returns one product; ProductDetail adds nothing to the fields of ProductResponse.ProductItem.
 */
package app.api;

import net.BaseResponse;

public class ProductDetailResponse extends BaseResponse<ProductDetailResponse.ProductDetail> {

    public static class ProductDetail extends ProductResponse.ProductItem {

    }

}
