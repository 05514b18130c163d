/*
 * Login result that adds the logged-in User to the inherited status and message. LoginActivity
 * treats a status of "fail" as failure and anything else as success.
 */
package com.dalnera.unfollowers.ipa.object;

public class LoginResponse extends Response {

    private User logged_in_user;

    public User getLogged_in_user() {
        return logged_in_user;
    }

    public void setLogged_in_user(User logged_in_user) {
        this.logged_in_user = logged_in_user;
    }

    @Override
    public String toString() {
        return "LoginResponse [logged_in_user=" + logged_in_user + ", status=" + status + ", message=" + message + "]";
    }

}
