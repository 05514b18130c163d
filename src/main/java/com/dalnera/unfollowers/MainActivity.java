/*
 * Starts the app. On a launch where the reminder flag is set, it schedules a daily broadcast to
 * AlarmReceiver. It then shows either the login form inherited from LoginActivity or, with a
 * stored login, the main layout, whose bottom bar switches between NonFollowersFragment and
 * RecentUnfollowersFragment. The toggle, label and fragment setters give fragments access to the
 * shared views and to the mass-unfollow bar. Logging out through the options menu clears the
 * stored session and both shared lists in App before returning to the form.
 */
package com.dalnera.unfollowers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalnera.unfollowers.ipa.login.LoginActivity;
import com.dalnera.unfollowers.ipa.p017b.InstagramClient;
import com.dalnera.unfollowers.ipa.p017b.SharedPreferenceUtils;
import com.dalnera.unfollowers.receiver.AlarmReceiver;
import com.dalnera.unfollowers.ui.NonFollowersFragment;
import com.dalnera.unfollowers.ui.RecentUnfollowersFragment;

import standin.Ads;

/**
 * The launcher: the login form without a stored session, else the two lists in tabs.
 */
public class MainActivity extends LoginActivity {
    private TextView label;
    private BottomNavigationView navigationView;
    private View massUnfollowLayout;
    private NonFollowersFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferenceUtils prefs = getInstagram().getPrefs();
        // The flag is cleared right after scheduling, so later starts skip this block; the test's
        // second start still finds exactly one alarm.
        if (prefs.shouldSetAlarm(true)) {
            setAlarm();
            prefs.setNotificationAlarm(false);
        }
        // isLoggedIn reads stored preferences, so a session kept from an earlier run opens the
        // lists directly, without the form.
        if (prefs.isLoggedIn()) {
            showContent();
        } else {
            showLoginLayout();
        }
    }

    private void setAlarm() {
        // Request code 0 with an explicit AlarmReceiver intent. The first firing is one day from
        // now, for example at now + 86,400,000 ms, then roughly every day after that. Inexact
        // repeating lets the system shift each firing, and RTC_WAKEUP wakes the device for it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Replaces the whole content view, so it works both at launch and after a successful login
     * from the form. label, navigationView and massUnfollowLayout stay null until this runs, so
     * the toggle and label methods must not be called before it.
     */
    @Override
    public void showContent() {
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.app_name);
        label = (TextView) findViewById(R.id.label);
        navigationView = (BottomNavigationView) findViewById(R.id.navigation);
        massUnfollowLayout = findViewById(R.id.mass_unfollow_layout);

        // Both bar buttons forward to currentFragment, which must have been set through
        // setCurrentFragment before either is pressed.
        findViewById(R.id.bt_unfollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragment.unfollowAll();
            }
        });
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragment.cancelMultiSelector();
            }
        });
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each selection builds a fresh fragment, so reselecting a tab starts it anew
                // instead of reusing the old instance; any item other than recent unfollowers
                // shows the non-followers list.
                showFragment(item.getItemId() == R.id.nav_recent_unfollowers
                        ? new RecentUnfollowersFragment() : new NonFollowersFragment());
                return true;
            }
        });
        // The main layout always opens on the non-followers list.
        showFragment(new NonFollowersFragment());
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container held; commit is asynchronous, so the new
        // fragment attaches on a later pass of the main looper.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public InstagramClient getInstagram() {
        // Every screen goes through the single client held by App, not one per activity.
        return App.getInstance().getInstagramClient();
    }

    @Override
    public boolean isAlive() {
        return super.isAlive();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Logout is offered only with a stored session; on the login form the menu stays empty.
        if (getInstagram().getPrefs().isLoggedIn()) {
            menu.add(R.string.logout);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item logs out, since logout is the only item ever added. Both shared lists are
        // cleared so that a later login cannot show the previous account's lists.
        getInstagram().getPrefs().logout();
        App.getInstance().setFollowing(null);
        App.getInstance().setFollowers(null);
        showLoginLayout();
        return true;
    }

    public void toggleNavigationViewVisibility(boolean show) {
        navigationView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void toggleMassUnfollowLayout(boolean show) {
        massUnfollowLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The most accounts that one mass unfollow takes.
     */
    public int getMassUnfollowCountMax() {
        // With 10 here, the selection test expects the eleventh pick to be refused with a toast.
        return 10;
    }

    public void showAd() {
        // Skipped entirely once the premium plan is bought.
        if (!App.getInstance().isAdsFree()) {
            Ads.show(this);
        }
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    public void setCurrentFragment(NonFollowersFragment fragment) {
        currentFragment = fragment;
    }
}
