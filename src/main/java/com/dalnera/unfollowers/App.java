/*
 * Keeps one InstagramClient and the two fetched user lists on the Application object, reachable
 * from anywhere through the static instance that onCreate sets. Screens read and replace the lists
 * through the getters and setters, and setting them back to null, as logout does, makes them
 * absent again. getInstance returns null until onCreate has run, so any caller must come after the
 * application has started.
 */
package com.dalnera.unfollowers;

import android.app.Application;
import android.content.Context;

import com.dalnera.unfollowers.ipa.object.User;
import com.dalnera.unfollowers.ipa.p017b.InstagramClient;

import java.util.List;

import standin.Billing;

/**
 * Holds the one InstagramClient and the fetched lists that every screen shares. The lists stay
 * null until fetched.
 */
public class App extends Application {
    /**
     * Set in onCreate to the application context, which lives as long as the process rather than
     * any one activity.
     */
    public static Context context;
    private static App instance;

    private InstagramClient instagramClient;
    private List<User> following;
    private List<User> followers;
    private boolean loading;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Created once per process here; every caller of getInstagramClient shares this single
        // client.
        instagramClient = new InstagramClient(this);
    }

    public static App getInstance() {
        return instance;
    }

    public InstagramClient getInstagramClient() {
        return instagramClient;
    }

    public List<User> getFollowing() {
        return following;
    }

    public void setFollowing(List<User> following) {
        this.following = following;
    }

    public List<User> getFollowers() {
        return followers;
    }

    public void setFollowers(List<User> followers) {
        this.followers = followers;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * True once the premium plan is bought.
     */
    public boolean isAdsFree() {
        // Asked of Billing on each call; nothing is cached on this object.
        return Billing.isPremiumBought();
    }
}
