/*
 * Gson model for one purchased line as the page sends it. itemId and categoryId are plain strings,
 * while the display name arrives as a nested object whose value field holds the text.
 */
package com.velvatia.dev.models;

import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("itemId")
    public String itemId;
    @SerializedName("categoryId")
    public String categoryId;
    @SerializedName("name")
    public Name name;

    public String getItemId() {
        return itemId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Name getName() {
        return name;
    }

    public static class Name {
        @SerializedName("value")
        public String value;

        public String getValue() {
            return value;
        }
    }
}
