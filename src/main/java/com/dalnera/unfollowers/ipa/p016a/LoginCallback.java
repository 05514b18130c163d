package com.dalnera.unfollowers.ipa.p016a;

import com.dalnera.unfollowers.ipa.object.LoginResponse;

/**
 * Invoked on the UI thread by LoginCallbackRunnable. result is null when the login threw.
 */
public interface LoginCallback {

    /**
     * Called with the parsed object when a login request has finished.
     */
    void onResult(
            LoginResponse result
    );

}
