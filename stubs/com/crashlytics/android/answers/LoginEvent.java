// Stand-in for the analytics service, which no registry here serves: the login event.
package com.crashlytics.android.answers;

public class LoginEvent {
}
