/*
 * Runs an unfollow request for one user id off the UI thread and hands the result back to the UI
 * thread through an UnfollowCallbackRunnable that holds this instance.
 */
package com.dalnera.unfollowers.ipa.p017b;

import android.app.Activity;

import com.dalnera.unfollowers.ipa.object.Response;
import com.dalnera.unfollowers.ipa.p016a.UnfollowCallback;

class Unfollow implements Runnable {
    final Activity activity;
    final InstagramClient instagramClient;
    final UnfollowCallback callback;
    Response response;
    final long userId;

    Unfollow(InstagramClient instagramClient, long userId, Activity activity, UnfollowCallback callback) {
        this.instagramClient = instagramClient;
        this.userId = userId;
        this.activity = activity;
        this.callback = callback;
    }

    public void run() {
        try {
            this.response = this.instagramClient.unfollow(this.userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted whether or not unfollow threw; after a failure response stays null.
        this.activity.runOnUiThread(new UnfollowCallbackRunnable(this));
    }
}
