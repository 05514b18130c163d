/*
 * Passes the stored response of an Unfollow to its callback, the way LoginCallbackRunnable serves
 * Login.
 */
package com.dalnera.unfollowers.ipa.p017b;

class UnfollowCallbackRunnable implements Runnable {
    final Unfollow unfollow;

    UnfollowCallbackRunnable(Unfollow unfollow) {
        this.unfollow = unfollow;
    }

    public void run() {
        unfollow.callback.onResult(unfollow.response);
    }
}
