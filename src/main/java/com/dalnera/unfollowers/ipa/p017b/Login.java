/*
 * Runnable that performs a blocking login on whatever thread runs it, then posts the outcome to
 * the activity's UI thread. The response is kept in a field that LoginCallbackRunnable reads when
 * it calls the LoginCallback, so run sets it before posting.
 */
package com.dalnera.unfollowers.ipa.p017b;

import android.app.Activity;

import com.dalnera.unfollowers.ipa.object.LoginResponse;
import com.dalnera.unfollowers.ipa.p016a.LoginCallback;

class Login implements Runnable {

    final Activity      activity;

    final String        username;
    final String        password;

    final InstagramClient instagramClient;

    final LoginCallback loginCallback;

    Login(
            InstagramClient instagramClient,
            String username, String password,
            Activity activity,
            LoginCallback loginCallback
    ) {
        this.instagramClient = instagramClient;
        this.username = username;
        this.password = password;
        this.activity = activity;
        this.loginCallback = loginCallback;
    }

    LoginResponse loginResponse;

    public void run() {
        try {
            // An exception is only printed and leaves loginResponse null; the callback is still
            // posted and receives that null.
            this.loginResponse = instagramClient.loginIn(this.username, this.password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new LoginCallbackRunnable(this));
    }
}
