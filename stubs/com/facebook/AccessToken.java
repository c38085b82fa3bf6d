// Stand-in for the Facebook SDK's AccessToken (no Facebook project here): the token the login
// screen returned, with the profile that came back beside it.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    /**
     * Facebook's AccessToken carries no profile; here it feeds GraphRequest's answers.
     */
    JSONObject getProfile() {
        return profile;
    }
}
