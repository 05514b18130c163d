/*
 * Drives MainActivity under Robolectric against a fresh ApiServer for each test, loaded from a
 * JSON data file and reached through the api.url system property. The tests check login, the two
 * lists, unfollowing, ads, feedback, premium selection, the reminder and logout through the real
 * views. Background requests are awaited by waitFor, which alternates main-looper idling with
 * short real sleeps until a condition holds or 500 rounds pass. row and rows read only the
 * RecyclerView's attached children, so they see rows laid out on screen, not the whole adapter.
 * After each test the server stops and the premium flag is reset.
 */
package com.dalnera.unfollowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnera.unfollowers.ipa.object.Response;
import com.dalnera.unfollowers.ipa.object.User;
import com.dalnera.unfollowers.receiver.AlarmReceiver;
import com.dalnera.unfollowers.ui.RecentUnfollowersFragment;
import com.dalnera.unfollowers.utils.FileHandling;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.Billing;

/**
 * The app at work, through MainActivity as the manifest starts it, against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ApiServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        startServer("stubs/accounts.json");
    }

    @After
    public void stopServer() {
        server.stop();
        Billing.setPremiumBoughtForTest(false);
    }

    @Test
    public void startShowsTheLoginFormAndSchedulesTheReminderOnce() {
        // The first start schedules the alarm and clears the flag; the second start must not add
        // another, so exactly one alarm remains, repeating daily.
        start();
        assertEquals("Welcome", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.username));
        assertNotNull(activity.findViewById(R.id.password));
        assertEquals("Log in", text(activity.findViewById(R.id.login)));
        assertFalse(App.getInstance().getInstagramClient().getPrefs().shouldSetAlarm(true));
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void loginListsTheNonFollowersAndTheSessionSurvivesARestart() throws Exception {
        // With the demo account, user id 1, the data file yields 4 non-followers, listed as shown.
        logIn();
        assertEquals("4", text(activity.findViewById(R.id.label)));
        assertEquals(Arrays.asList("dara.o", "emil_s", "farah.n", "gita_r"), rows());
        assertEquals(1L, App.getInstance().getInstagramClient().getPrefs().getUserId().longValue());

        // Only the following list is dropped. A restart must still fetch and show 4 from the
        // stored session, with no form.
        App.getInstance().setFollowing(null);
        start();
        waitForList();
        assertEquals("4", text(activity.findViewById(R.id.label)));
    }

    @Test
    public void loginFormSendsNothingForAnEmptyFieldFlagsABlankOneAndShowsTheRefusal() throws Exception {
        start();
        // An empty password sends nothing and sets no field error, so the progress bar stays
        // hidden.
        typeLogin("demo", "");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        // Text that is blank but not empty sets the field's error to "error" instead of sending.
        typeLogin("   ", "demo-pass");
        assertEquals("error", ((EditText) activity.findViewById(R.id.username)).getError().toString());
        typeLogin("demo", "  ");
        assertEquals("error", ((EditText) activity.findViewById(R.id.password)).getError().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        // None of the three attempts above may reach the server, so no toast has appeared yet.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The server refuses this password and its message reaches a toast. No session is stored
        // and showContent never runs, so there is no label view.
        typeLogin("demo", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The password you entered is incorrect. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().getInstagramClient().getPrefs().isLoggedIn());
        assertNull(activity.findViewById(R.id.label));
    }

    @Test
    public void aFailedFetchShowsTheErrorLayoutAndTryAgainFetchesAgain() throws Exception {
        logIn();
        String url = System.getProperty("api.url");
        // The URL points at a port that was just freed, so requests fail to connect. The test
        // relies on the client reading api.url again for later requests.
        System.setProperty("api.url", closedPortUrl());
        activity.findViewById(R.id.bt_tryAgain).performClick();
        waitFor(() -> activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // The failed refetch shows the error layout and leaves no rows on screen.
        assertTrue(rows().isEmpty());

        System.setProperty("api.url", url);
        // Restoring the URL and pressing Try again must hide the error layout and bring back all 4
        // rows.
        activity.findViewById(R.id.bt_tryAgain).performClick();
        waitForList();
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(4, rows().size());
    }

    @Test
    public void unfollowRemovesTheRowAndAFailureKeepsIt() throws Exception {
        logIn();
        // Pressing a row's action button unfollows that account: the label drops from 4 to 3 and
        // dara.o leaves the list.
        row(0).findViewById(R.id.action).performClick();
        waitFor(() -> "3".equals(text(activity.findViewById(R.id.label))));
        assertEquals(Arrays.asList("emil_s", "farah.n", "gita_r"), rows());
        // getFollowing asks the server again, so this checks that the unfollow reached the server,
        // not only the screen.
        assertFalse(usernames(App.getInstance().getInstagramClient().getFollowing(1L, s -> { })).contains("dara.o"));

        List<Response> responses = new ArrayList<>();
        // Three unfollows for pk 6 to 8 are started back to back through the client. Each callback
        // must receive a non-null Response.
        for (long pk = 6; pk <= 8; pk++) {
            App.getInstance().getInstagramClient().unfollow(activity, pk, responses::add);
        }
        waitFor(() -> responses.size() == 3);
        assertFalse(responses.contains(null));

        // With the server unreachable, the row stays, the count stays at 3 and a toast reports the
        // failure.
        System.setProperty("api.url", closedPortUrl());
        row(0).findViewById(R.id.action).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong, try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows().size());
    }

    @Test
    public void the16thPressShowsAnAdAndThe32ndAsksForFeedbackInsteadOfUnfollowing() throws Exception {
        logIn();
        // Every press fails against the closed port, so row 0 stays in place and the same button
        // is pressed each time. The test counts presses, not successful unfollows.
        System.setProperty("api.url", closedPortUrl());
        for (int press = 1; press <= 16; press++) {
            // Checked before each press, so presses 1 to 15 may show no ad, while press 16 must
            // show exactly one.
            assertEquals(0, adsShown());
            row(0).findViewById(R.id.action).performClick();
        }
        assertEquals(1, adsShown());
        for (int press = 17; press <= 32; press++) {
            row(0).findViewById(R.id.action).performClick();
        }
        // After press 32 the newest dialog must be the feedback prompt. Its positive button must
        // clear the feedback flag and start a store-page view for this app's package.
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.feedback_txt), shadowOf(feedback).getMessage().toString());
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(App.getInstance().getInstagramClient().getPrefs().showFeedback());
        assertEquals("market://details?id=com.dalnera.unfollowers",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void massUnfollowNeedsPremiumAndThenUnfollowsTheSelectedRows() throws Exception {
        logIn();
        // Tapping a row itself, not its action button, starts selection: the bottom bar hides and
        // the mass-unfollow bar shows.
        row(0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.navigation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mass_unfollow_layout).getVisibility());
        // Without premium, Unfollow ends the selection and brings up the plans dialog. Buy must
        // then fail with a toast, and the app keeps its ads.
        activity.findViewById(R.id.bt_unfollow).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mass_unfollow_layout).getVisibility());
        AlertDialog plans = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Premium", shadowOf(plans).getTitle().toString());
        plans.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().isAdsFree());

        row(1).performClick();
        // Cancel also ends a selection without unfollowing anyone.
        activity.findViewById(R.id.bt_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.mass_unfollow_layout).getVisibility());

        // With premium set for the test, rows 0 and 2 (dara.o and farah.n) are unfollowed
        // together: 4 minus 2 leaves a label of 2. The server's following list keeps the other
        // five accounts.
        Billing.setPremiumBoughtForTest(true);
        row(0).performClick();
        row(2).performClick();
        activity.findViewById(R.id.bt_unfollow).performClick();
        waitFor(() -> "2".equals(text(activity.findViewById(R.id.label))));
        assertEquals(Arrays.asList("emil_s", "gita_r"), rows());
        assertEquals(Arrays.asList("alice.w", "bruno_k", "chen.li", "emil_s", "gita_r"),
                usernames(App.getInstance().getInstagramClient().getFollowing(1L, s -> { })));
    }

    /**
     * The taller screen lays out enough rows for row(10) to exist, since row reads only attached
     * children.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void selectionStopsAtTheMassUnfollowMaximum() throws Exception {
        server.stop();
        startServer("src/test/resources/many.json");
        logIn();
        // Clicks rows 0 to 10, eleven picks against a maximum of 10, so the last pick is refused
        // with the toast. Unfollow then removes the 10 selected accounts, and the data file's
        // remaining non-follower, u12, is the only row left.
        for (int i = 0; i <= activity.getMassUnfollowCountMax(); i++) {
            row(i).performClick();
        }
        assertEquals("You can only unfollow 10 peoples at a time.", ShadowToast.getTextOfLatestToast());
        Billing.setPremiumBoughtForTest(true);
        activity.findViewById(R.id.bt_unfollow).performClick();
        waitFor(() -> "1".equals(text(activity.findViewById(R.id.label))));
        assertEquals(Arrays.asList("u12"), rows());
    }

    @Test
    public void recentUnfollowersStartsTrackingThenListsWhoStoppedFollowing() throws Exception {
        logIn();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The first visit finds no stored snapshot, so it writes the followers file and shows the
        // tracking-start message.
        navigation.setSelectedItemId(R.id.nav_recent_unfollowers);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tracking_start_msg).getVisibility());
        assertTrue(FileHandling.isFileExists(activity, FileHandling.FOLLOWERS_FILENAME));

        // The second visit compares against the snapshot. Nobody has left yet, so the empty
        // message shows.
        navigation.setSelectedItemId(R.id.nav_recent_unfollowers);
        waitFor(() -> activity.findViewById(R.id.empty_msg).getVisibility() == View.VISIBLE);

        // User 2 (alice.w) stops following user 1 on the server. App's shared followers list is
        // refreshed by hand before the tab is visited again.
        server.removeFollow(2, 1);
        App.getInstance().setFollowers(App.getInstance().getInstagramClient().getFollowers(1L, s -> { }));
        navigation.setSelectedItemId(R.id.nav_recent_unfollowers);
        waitFor(() -> rows().size() == 1);
        assertEquals(Arrays.asList("alice.w"), rows());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_msg).getVisibility());

        // User 3 also stops following user 1, and user 1 stops following users 3 to 8. Both shared
        // lists are then refreshed, and the tab must list bruno_k and alice.w in that order.
        server.removeFollow(3, 1);
        for (long pk = 3; pk <= 8; pk++) {
            server.removeFollow(1, pk);
        }
        App.getInstance().setFollowers(App.getInstance().getInstagramClient().getFollowers(1L, s -> { }));
        App.getInstance().setFollowing(App.getInstance().getInstagramClient().getFollowing(1L, s -> { }));
        navigation.setSelectedItemId(R.id.nav_recent_unfollowers);
        waitFor(() -> rows().size() == 2);
        assertEquals(Arrays.asList("bruno_k", "alice.w"), rows());
        // Unfollowing alice.w from this list removes her row, leaving one.
        row(1).findViewById(R.id.action).performClick();
        waitFor(() -> rows().size() == 1);

        // After all these removals, user 1 follows no one who does not follow back, so the
        // non-followers label reads 0 and the list is empty.
        navigation.setSelectedItemId(R.id.nav_non_followers);
        waitForList();
        assertEquals("0", text(activity.findViewById(R.id.label)));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void recentUnfollowersStoresTheSnapshotEvenWhenTheFragmentIsDetached() throws Exception {
        logIn();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_recent_unfollowers);
        idle();
        server.removeFollow(2, 1);
        App.getInstance().setFollowers(App.getInstance().getInstagramClient().getFollowers(1L, s -> { }));
        // Reads the fragment's private runnable by reflection from a new instance that was never
        // attached. The unfollowers file must still gain alice.w, so the runnable has to work
        // without a host activity.
        Field runnable = RecentUnfollowersFragment.class.getDeclaredField("runnable");
        runnable.setAccessible(true);
        ((Runnable) runnable.get(new RecentUnfollowersFragment())).run();
        assertTrue(FileHandling.readFromFile(activity, FileHandling.UNFOLLOWERS_FILENAME).contains("alice.w"));
    }

    @Test
    public void tappingAPictureOpensTheProfile() throws Exception {
        logIn();
        // Tapping the picture must fire an ACTION_VIEW intent carrying the row's username in its
        // path and addressed to the package given in the intent.
        row(0).findViewById(R.id.iv_userpic).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://dalnera.com/_u/dara.o", intent.getDataString());
        assertEquals("com.dalnera.android", intent.getPackage());
    }

    @Test
    public void theReminderPostsANotificationThatOpensMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        // Calls the receiver directly, as the alarm would. The notification posted with id 0 must
        // carry the title, the text and a content intent that opens MainActivity.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Unfollowers", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void logOutReturnsToTheLoginForm() throws Exception {
        logIn();
        // The options menu is built on a RoboMenu by hand. Selecting its single item must log out,
        // clear the shared following list and show the login form, and a fresh start must stay on
        // the form.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Log out", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertFalse(App.getInstance().getInstagramClient().getPrefs().isLoggedIn());
        assertNull(App.getInstance().getFollowing());
        assertNotNull(activity.findViewById(R.id.login));
        start();
        assertNotNull(activity.findViewById(R.id.login));
    }

    private void startServer(String dataFile) throws Exception {
        // Each test gets its own server on a free port; api.url is how the client finds it.
        server = new ApiServer(0, dataFile);
        System.setProperty("api.url", server.getUrl());
    }

    private void start() {
        // setup() takes a new activity through creation to resume, and App persists between calls,
        // so calling start again acts like an app restart.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void logIn() throws Exception {
        start();
        typeLogin("demo", "demo-pass");
        waitForList();
    }

    private void typeLogin(String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    private void waitForList() throws Exception {
        // loading_layout exists only after showContent, and its GONE state marks a finished load.
        waitFor(() -> activity.findViewById(R.id.loading_layout) != null
                && activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    /**
     * Up to 500 rounds, each advancing the looper 20 ms and sleeping 10 ms of real time, so the
     * wait gives up after at least 5 s of real time with "timed out". The final idle lets work
     * posted by the last answer run before the test asserts.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private View row(int position) {
        // getChildAt indexes attached views, so position counts from the first row on screen, and
        // rows that were never laid out are absent.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private List<String> rows() {
        List<String> usernames = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            usernames.add(text(list.getChildAt(i).findViewById(R.id.tv_username)));
        }
        return usernames;
    }

    private static List<String> usernames(List<User> users) {
        List<String> usernames = new ArrayList<>();
        for (User user : users) {
            usernames.add(user.getUsername());
        }
        return usernames;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int adsShown() {
        int ads = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // An ad is counted as any shown AlertDialog titled "Ad".
            if (dialog instanceof AlertDialog && "Ad".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                ads++;
            }
        }
        return ads;
    }

    private static String closedPortUrl() throws Exception {
        // Binding port 0 yields a free port, which is released when the try block ends, so a
        // connection there is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/";
        }
    }
}
