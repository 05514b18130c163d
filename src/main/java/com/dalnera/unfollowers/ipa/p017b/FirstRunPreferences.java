/*
 * Stores one boolean first-run flag in a private SharedPreferences file. isFirstRun reads true
 * until setFirstRun has written a value.
 */
package com.dalnera.unfollowers.ipa.p017b;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunPreferences {
    private Context context;

    public FirstRunPreferences(Context c) {
        this.context = c;
    }

    public void setFirstRun(boolean firstRun) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ewfrgeegrgr", Context.MODE_PRIVATE).edit();
        editor.putBoolean("firstRun", firstRun);
        // commit writes to disk before returning, which blocks the calling thread.
        editor.commit();
    }

    public boolean isFirstRun() {
        SharedPreferences preferences = context.getSharedPreferences("ewfrgeegrgr", Context.MODE_PRIVATE);
        // True is the default, so a fresh install counts as a first run.
        return preferences.getBoolean("firstRun", true);
    }
}
