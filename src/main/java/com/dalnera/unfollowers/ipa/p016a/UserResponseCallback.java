package com.dalnera.unfollowers.ipa.p016a;

import com.dalnera.unfollowers.ipa.object.User;
import com.dalnera.unfollowers.ipa.object.UsersResponse;

import java.util.List;

/**
 * Receives one parsed page together with two user lists. onProgress takes a status text.
 */
public interface UserResponseCallback {

    /**
     * Called with the parsed object when a query has finished.
     */
    void onResult(
            UsersResponse response,
            List<User> buffer,
            List<User> users
    );

    void onProgress(String s);
}
