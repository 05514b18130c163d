/*
 * Keeps the login state and a few settings in Android shared preferences. Token, user id, install
 * UUID, feedback flag and alarm flag live in the private file named by Keys.PREFS. Cookies go to
 * the default preferences instead, stored as a Base64 string of a Java-serialized
 * SerializableCookie array. Constructing an instance creates the UUID on first use. isLoggedIn
 * reads the token and user id, and logout clears both of them along with the cookies.
 */
package com.dalnera.unfollowers.ipa.p017b;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.dalnera.unfollowers.ipa.cookie.SerializableCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.cookie.Cookie;

public class SharedPreferenceUtils {

    private Context context;

    public interface Keys {
        String COOKIES = "cookies";
        String NOTIFICATION_ALARM = "notification_alarm";
        String PREFS = "prefs";
        String SHOW_FEEDBACK = "showFeedback";
        String TOKEN = "token";
        String USER_ID = "userId";
        String UUID = "uuid";
    }

    /**
     * The first construction stores a dashed random UUID; later constructions keep the stored one,
     * so every instance sees the same UUID.
     */
    public SharedPreferenceUtils(Context context) {
        this.context = context;
        if (getUUID() == null) {
            putUUID(generateUuid(true));
        }
    }

    /**
     * Returns 36 characters with dashes, or 32 when withDashes is false because the four dashes
     * are stripped.
     */
    public static String generateUuid(boolean withDashes) {
        String uuid = UUID.randomUUID().toString();
        if (!withDashes) {
            return uuid.replaceAll("-", "");
        }
        return uuid;
    }

    /**
     * commit writes synchronously; a null userId throws when it is unboxed for putLong.
     */
    public void putUserId(Long userId) {
        Editor editor = this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(Keys.USER_ID, userId);
        editor.commit();
    }

    public void putToken(String token) {
        Editor editor = this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.TOKEN, token);
        editor.commit();
    }

    /**
     * Each cookie is wrapped in SerializableCookie so the array can go through Java serialization.
     * On an IOException the stack trace is printed and nothing is stored.
     */
    public void putCookies(List<Cookie> cookies) {
        SerializableCookie[] serializableCookies = new SerializableCookie[cookies.size()];
        for (int i = 0; i < cookies.size(); i++) {
            serializableCookies[i] = new SerializableCookie(cookies.get(i));
        }
        Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializableCookies);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();
            ByteArrayOutputStream encodedOutputStream = new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream = new Base64OutputStream(encodedOutputStream, Base64.DEFAULT);
            base64OutputStream.write(byteArray);
            // Closing the Base64 stream flushes its last encoded bytes and padding, so
            // encodedOutputStream is read only after this.
            base64OutputStream.close();
            encodedOutputStream.close();
            editor.putString(Keys.COOKIES, new String(encodedOutputStream.toByteArray()));
            // Unlike the other setters this uses apply, so the write completes in the background.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a token is stored and the user id differs from the 0 default.
     */
    public boolean isLoggedIn() {
        return getToken() != null && getUserId() != 0;
    }

    public String getToken() {
        return this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).getString(Keys.TOKEN, null);
    }

    public void putUUID(String uuid) {
        Editor editor = this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.UUID, uuid);
        editor.commit();
    }

    public Long getUserId() {
        return this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).getLong(Keys.USER_ID, 0);
    }

    public String getUUID() {
        return this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).getString(Keys.UUID, null);
    }

    /**
     * Joins the user id and the UUID with an underscore: user id 42 gives "42_" followed by the
     * UUID, and before login the id part is 0.
     */
    public String getUserIdUuidKey() {
        return getUserId() + "_" + getUUID();
    }

    /**
     * Afterwards isLoggedIn is false and getCookies returns null, because the token key is
     * removed, the id is back at 0 and the cookies are dropped.
     */
    public void logout() {
        putToken(null);
        putUserId(0L);
        clearCookies();
    }

    public void clearCookies() {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        // Putting null removes the key, so getCookies falls back to its "{}" default.
        editor.putString(Keys.COOKIES, null);
        editor.commit();
    }

    public List<Cookie> getCookies() {
        // The "{}" default stands for no cookies: its two bytes make the length check return null,
        // as does an empty string.
        byte[] cookie_bytes = PreferenceManager.getDefaultSharedPreferences(this.context).getString(Keys.COOKIES, "{}").getBytes();
        if (cookie_bytes.length == 0 || cookie_bytes.length == 2) {
            return null;
        }
        // Decodes Base64 while deserializing, reversing putCookies; any read or class failure
        // returns null rather than an empty list.
        InputStream base64InputStream = new Base64InputStream(new ByteArrayInputStream(cookie_bytes), Base64.DEFAULT);
        List<Cookie> cookies = new ArrayList<>();
        try {
            SerializableCookie[] serializableCookies = (SerializableCookie[]) new ObjectInputStream(base64InputStream).readObject();
            for (SerializableCookie serializableCookie : serializableCookies) {
                cookies.add(serializableCookie.getCookie());
            }
            return cookies;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Defaults to true, so feedback is shown until neverShowFeedback stores false.
     */
    public boolean showFeedback() {
        return this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).getBoolean(Keys.SHOW_FEEDBACK, true);
    }

    public void neverShowFeedback() {
        Editor editor = this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(Keys.SHOW_FEEDBACK, false);
        editor.commit();
    }

    public void setNotificationAlarm(boolean setAlarm) {
        Editor editor = this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(Keys.NOTIFICATION_ALARM, setAlarm);
        editor.commit();
    }

    public boolean shouldSetAlarm(boolean defaultVal) {
        return this.context.getSharedPreferences(Keys.PREFS, Context.MODE_PRIVATE).getBoolean(Keys.NOTIFICATION_ALARM, defaultVal);
    }
}
