/*
 * Runs on the UI thread and passes a Login's stored response, possibly null, to its callback.
 */
package com.dalnera.unfollowers.ipa.p017b;

class LoginCallbackRunnable implements Runnable {
    final Login login;

    LoginCallbackRunnable(Login login) {
        this.login = login;
    }

    public void run() {
        login.loginCallback.onResult(login.loginResponse);
    }
}
