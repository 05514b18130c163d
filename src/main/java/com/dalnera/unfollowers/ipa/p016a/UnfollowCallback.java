package com.dalnera.unfollowers.ipa.p016a;

import com.dalnera.unfollowers.ipa.object.Response;

/**
 * Receives the response field of Unfollow, delivered by UnfollowCallbackRunnable.
 */
public interface UnfollowCallback {

    /**
     * Called with the parsed object when an unfollow request has finished.
     */
    void onResult(
            Response result
    );

}
