// Stand-in for the analytics service, which no registry here serves: it writes each event's name
// to the log and sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.name);
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "Login");
    }
}
