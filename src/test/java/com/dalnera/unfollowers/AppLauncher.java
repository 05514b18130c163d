/*
 * Runs MainActivity under Robolectric, with native graphics on a 360x640dp xhdpi screen, against
 * an ApiServer on a free port, and dumps each state it reaches. show idles the looper, prints the
 * title and the visible texts, and then renders the decor view into a bitmap file. print walks the
 * view tree depth first and prunes hidden branches. Without the login property, the run stops
 * after the login form.
 */
package com.dalnera.unfollowers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The start command's launcher (left out of the default test run): opens the app against the API
 * replacement, prints the screen's texts and saves it as a PNG under target/. Given -Dlogin and
 * -Dpassword, it logs in and does the same for the main screen once the lists are in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Port 0 lets ApiServer take any free port. api.url is set before the activity is built so
        // that the client's first request already goes to this server.
        System.setProperty("api.url", new ApiServer(0, "stubs/accounts.json").getUrl());
        // visible() attaches the window, so the decor view is laid out and gets the size that show
        // needs for drawing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        show(activity, "login");
        String login = System.getProperty("login");
        if (login == null) {
            return;
        }
        ((TextView) activity.findViewById(R.id.username)).setText(login);
        ((TextView) activity.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        activity.findViewById(R.id.login).performClick();
        // At most 200 rounds, each advancing the looper 50 ms and sleeping 50 ms of real time, so
        // the wait ends after about 10 s even if the login fails. The real sleep gives background
        // requests time to answer. The loop ends once the label exists, which happens only after
        // showContent, and has text.
        for (int i = 0; i < 200 && (activity.findViewById(R.id.label) == null
                || ((TextView) activity.findViewById(R.id.label)).getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        show(activity, "main");
    }

    private static void show(MainActivity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The decor view must already have a width and height; createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist beforehand, since FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }

    private static void print(View view) {
        // A hidden view and its whole subtree are skipped, INVISIBLE as well as GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets, so unfilled form fields still show
            // what they are for.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
