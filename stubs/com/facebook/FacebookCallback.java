// Stand-in for Facebook Login's FacebookCallback (no Facebook project here): the three outcomes of
// a login.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
