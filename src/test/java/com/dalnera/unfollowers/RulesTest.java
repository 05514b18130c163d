/*
 * Checks the app's helpers and stored state against a local ApiServer, loaded from
 * stubs/accounts.json, that each test starts and stops. The helpers are string signing and
 * encoding, session cookies kept in preferences, paged follow lists, and settings, files and JSON
 * model objects. Each test first sets the api.url property to that server, so any InstagramClient
 * built during the test talks to it. A new client or preferences object is built where a test
 * needs to show that state survived through preferences rather than in memory.
 */
package com.dalnera.unfollowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalnera.unfollowers.ipa.object.Item;
import com.dalnera.unfollowers.ipa.object.User;
import com.dalnera.unfollowers.ipa.p017b.FirstRunPreferences;
import com.dalnera.unfollowers.ipa.p017b.InstagramClient;
import com.dalnera.unfollowers.ipa.p017b.SharedPreferenceUtils;
import com.dalnera.unfollowers.ipa.p017b.StringUtils;
import com.dalnera.unfollowers.utils.FileHandling;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * The rules that the screens rest on, and the public calls that stand on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Robolectric's application context, so clients and preferences built from it during one test
     * read and write the same stored values.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so the real address must be read back through
        // getUrl.
        server = new ApiServer(0, "stubs/accounts.json");
        // Set before any InstagramClient is built in a test, because the tests expect clients to
        // reach the local server through this property.
        System.setProperty("api.url", server.getUrl());
    }

    @After
    public void stopServer() {
        // Frees the port so the next test's server can start cleanly.
        server.stop();
    }

    @Test
    public void signedBodiesAndIds() {
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                StringUtils.hmacSha256("what do ya want for nothing?", "Jefe"));
        // A space becomes '+', the '&' inside the value is escaped, and é is sent as its two UTF-8
        // bytes, %C3%A9.
        assertEquals("%7B%22a%22%3A%22b+c%26%C3%A9%22%7D", StringUtils.urlEncode("{\"a\":\"b c&é\"}"));
        // A TreeMap keeps keys sorted, so the expected JSON has password before username; the '='
        // in the value is left unescaped.
        Map<String, String> params = new TreeMap<>();
        params.put("username", "demo");
        params.put("password", "p=1");
        assertEquals("{\"password\":\"p=1\",\"username\":\"demo\"}", StringUtils.toJson(params));
        assertTrue(StringUtils.isBlank(" \t "));
        assertFalse(StringUtils.isBlank(" a "));

        // The signed body is the key version, the HMAC of the JSON, a dot, then the URL-encoded
        // JSON; "{}" encodes to %7B%7D.
        assertEquals("ig_sig_key_version=4&signed_body=" + StringUtils.hmacSha256("{}", "YOUR_SIGNATURE_KEY") + ".%7B%7D",
                InstagramClient.generateSignedBody("{}"));
        // true gives the dashed 8-4-4-4-12 lowercase hex form, false gives the same 32 hex digits
        // with no dashes.
        assertTrue(InstagramClient.getRandomId(true).matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertTrue(InstagramClient.getRandomId(false).matches("[0-9a-f]{32}"));
    }

    @Test
    public void theSessionIsStoredRestoredAndClearedByLogout() throws Exception {
        InstagramClient client = new InstagramClient(context);
        SharedPreferenceUtils prefs = client.getPrefs();
        assertFalse(prefs.isLoggedIn());
        // Before login the key's prefix is 0, and it becomes 1 after logging in as demo.
        assertEquals("0_" + prefs.getUUID(), prefs.getUserIdUuidKey());
        // With no session the list call yields null instead of an empty list.
        assertNull(client.getFollowing(1L, text -> { }));

        assertEquals("ok", client.loginIn("demo", "demo-pass").getStatus());
        assertTrue(prefs.isLoggedIn());
        assertEquals("1_" + prefs.getUUID(), prefs.getUserIdUuidKey());
        // The stored token must match the csrftoken cookie the server set.
        for (Cookie cookie : prefs.getCookies()) {
            if (cookie.getName().equals("csrftoken")) {
                assertEquals(cookie.getValue(), prefs.getToken());
            }
        }
        // A fresh client still gets the list, so the session cookies are read back from
        // preferences.
        String fromNewClient = new InstagramClient(context).makeGetRequest("friendships/1/followers/");
        assertTrue(fromNewClient, fromNewClient.contains("\"alice.w\""));

        prefs.logout();
        assertFalse(prefs.isLoggedIn());
        // logout leaves no cookie list at all (null rather than empty), so the next fresh client
        // is refused with login_required.
        assertNull(prefs.getCookies());
        assertTrue(new InstagramClient(context).makeGetRequest("friendships/1/followers/").contains("login_required"));
    }

    @Test
    public void cookiesKeepTheirFieldsThroughPreferences() {
        BasicClientCookie cookie = new BasicClientCookie("sessionid", "abc");
        cookie.setDomain("example.org");
        cookie.setPath("/api");
        cookie.setExpiryDate(new java.util.Date(2000000000000L));
        cookie.setVersion(1);
        cookie.setSecure(true);
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(context);
        prefs.putCookies(Collections.<Cookie>singletonList(cookie));
        // A second preferences object reads the stored cookie back, and all seven fields must
        // match what was put.
        Cookie restored = new SharedPreferenceUtils(context).getCookies().get(0);
        assertEquals(Arrays.asList("sessionid", "abc", "example.org", "/api", 2000000000000L, 1, true),
                Arrays.asList(restored.getName(), restored.getValue(), restored.getDomain(), restored.getPath(),
                        restored.getExpiryDate().getTime(), restored.getVersion(), restored.isSecure()));
    }

    @Test
    public void listsArePagedToTheLastPageWithProgress() throws Exception {
        InstagramClient client = new InstagramClient(context);
        client.loginIn("demo", "demo-pass");
        List<String> progress = new ArrayList<>();
        // The server pages 3 at a time, so 7 following arrive as 3 + 3 + 1 and 4 followers as 3 +
        // 1; each page reports the running total.
        assertEquals(7, client.getFollowing(1L, progress::add).size());
        assertEquals(4, client.getFollowers(1L, progress::add).size());
        assertEquals(Arrays.asList("3 following scanned...", "6 following scanned...", "7 following scanned...",
                "3 followers scanned...", "4 followers scanned..."), progress);
    }

    @Test
    public void preferencesFilesAndObjectsKeepTheirRules() {
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(context);
        // Both switches default to on until turned off.
        assertTrue(prefs.showFeedback());
        prefs.neverShowFeedback();
        assertFalse(prefs.showFeedback());
        assertTrue(prefs.shouldSetAlarm(true));
        prefs.setNotificationAlarm(false);
        assertFalse(prefs.shouldSetAlarm(true));

        FirstRunPreferences firstRun = new FirstRunPreferences(context);
        assertTrue(firstRun.isFirstRun());
        firstRun.setFirstRun(false);
        assertFalse(firstRun.isFirstRun());

        // A file that was never written reads as null and does not exist.
        assertNull(FileHandling.readFromFile(context, "notes"));
        assertFalse(FileHandling.isFileExists(context, "notes"));
        FileHandling.storeToFile(context, "first\nsecond", "notes");
        // Line breaks are dropped on reading, so "first\nsecond" comes back as "firstsecond".
        assertEquals("firstsecond", FileHandling.readFromFile(context, "notes"));
        assertTrue(FileHandling.isFileExists(context, "notes"));

        Item item = new Gson().fromJson("{\"image_versions2\":{\"candidates\":"
                + "[{\"url\":\"a\"},{\"url\":\"b\"},{\"url\":\"c\"},{\"url\":\"d\"}]}}", Item.class);
        // Of the four candidates the URL used is "d", the last one.
        assertEquals("d", item.getImageUrl());

        User[] users = new Gson().fromJson("[{\"pk\":2,\"username\":\"zoe\"},{\"pk\":1,\"username\":\"adam\"},"
                + "{\"pk\":2,\"username\":\"zoe.new\"}]", User[].class);
        List<User> sorted = new ArrayList<>(Arrays.asList(users[0], users[1]));
        Collections.sort(sorted);
        // adam (pk 1) sorts before zoe (pk 2).
        assertEquals(Arrays.asList(users[1], users[0]), sorted);
        // users[0] and users[2] share pk 2 but differ in username, and they still count as equal.
        assertEquals(users[0], users[2]);
        assertFalse(users[0].equals(users[1]));
    }
}
