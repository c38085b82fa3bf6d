/*
 * Gson model of a purchase posted by the page, with its lines held as Item objects. Text fields
 * are returned as they arrived. shipping, tax and value are converted through
 * Utility.getDoubleFromString on every getter call, so no parsed number is cached and a field
 * changed later is read fresh.
 */
package com.velvatia.dev.models;

import com.google.gson.annotations.SerializedName;
import com.velvatia.dev.util.Utility;

import java.util.List;

public class PurchaseData {

    @SerializedName("affiliation")
    public String affiliation;
    @SerializedName("coupon")
    public String coupon;
    @SerializedName("currency")
    public String currency;
    /**
     * Amounts are kept as the page sends them, "12.5" or 12.5, and read as numbers by the getters.
     */
    @SerializedName("shipping")
    public String shipping;
    @SerializedName("tax")
    public String tax;
    @SerializedName("transactionId")
    public String transactionId;
    @SerializedName("value")
    public String value;
    @SerializedName("items")
    public List<Item> items;

    public String getAffiliation() {
        return affiliation;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Both "15000" and 8000.5 come out as doubles here, because the raw text is parsed rather than
     * relying on Gson's number type.
     */
    public double getShipping() {
        return Utility.getDoubleFromString(shipping);
    }

    public double getTax() {
        return Utility.getDoubleFromString(tax);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public double getValue() {
        return Utility.getDoubleFromString(value);
    }

    /**
     * Returns null when the JSON had no items key, since Gson leaves absent fields unset.
     */
    public List<Item> getItems() {
        return items;
    }
}
