/*
 * User record that Gson serializes with capitalized JSON keys, and that can also be flattened into
 * a query-style string.
 */
package com.velvatia.dev.models;

import com.google.gson.annotations.SerializedName;

public class UserData {

    @SerializedName("AuthToken")
    public final String authToken;
    @SerializedName("Id")
    public final String id;
    @SerializedName("Email")
    public final String email;
    @SerializedName("FirstName")
    public final String firstName;
    @SerializedName("LastName")
    public final String lastName;
    @SerializedName("ReturnUrl")
    public final String returnUrl;

    public UserData(String authToken, String id, String email, String firstName, String lastName, String returnUrl) {
        this.authToken = authToken;
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.returnUrl = returnUrl;
    }

    /**
     * Joins the fields as key=value pairs separated by "&", with values inserted as-is, so a null
     * field becomes the text null; for example, id "7" and email "a@b" give
     * "...&Id=7&Email=a@b&...".
     */
    public String getDetails() {
        return "AuthToken=" + authToken +
                "&Id=" + id +
                "&Email=" + email +
                "&FirstName=" + firstName +
                "&LastName=" + lastName +
                "&ReturnUrl=" + returnUrl;
    }
}
