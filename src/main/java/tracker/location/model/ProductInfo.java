/*
 * Carries a purchasable product's id, currency, price and introductory price, with JSON field
 * names for Gson.
 */
package tracker.location.model;

import com.google.gson.annotations.SerializedName;

public class ProductInfo {

    @SerializedName("productId")
    private String productId;

    @SerializedName("currency")
    private String currency;

    @SerializedName("priceValue")
    private Float priceValue;

    @SerializedName("introPriceValue")
    private Float introPriceValue;

    /**
     * Both prices arrive as primitive floats and are boxed into the Float fields, so an instance
     * built here never holds null prices.
     */
    public ProductInfo(String productId, String currency, float priceValue, float introPriceValue) {
        this.productId = productId;
        this.currency = currency;
        this.priceValue = priceValue;
        this.introPriceValue = introPriceValue;
    }

    public String getCurrency() {
        return currency;
    }

    public Float getPriceValue() {
        return priceValue;
    }
}
