// Stand-in for the Play Billing library's SkuDetails (the real SDK ships only as an AAR; see README).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceMicros;
    private final String currency;
    private final String title;

    /**
     * Built from separate fields in this stub, while the library's public constructor parses a
     * JSON string.
     */
    SkuDetails(String sku, String type, String price, long priceMicros, String currency, String title) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currency = currency;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String iX() {
        return title;
    }

    public long iV() {
        return priceMicros;
    }

    public String iW() {
        return currency;
    }
}
