/*
 * Tests FBSDKHelper's static bridge under Robolectric. The Facebook screens are played by the
 * test: it takes the intent the activity started for a result and feeds a result back. A shadow of
 * FBSDKHelper turns each callback meant for the game into a string in Native.calls, and tests
 * compare the whole list. Every test starts with no current AccessToken and a freshly set-up
 * AppActivity. logIn() leaves a logged-in session with an empty log for the tests that only need
 * one.
 */
package com.norvolio.social.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FBSDKHelperTest.Native.class)
public class FBSDKHelperTest {
    /**
     * Login is stored as "login id,token" and invites as "invite ids". Status and graph callbacks
     * store their JSON string unchanged.
     */
    @Implements(FBSDKHelper.class)
    public static class Native {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void onLogin(String id, String token) { calls.add("login " + id + "," + token); }

        @Implementation
        protected static void onLogout() { calls.add("logout"); }

        @Implementation
        protected static void onInvite(String ids) { calls.add("invite " + ids); }

        @Implementation
        protected static void onGetLoginStatus(String json) { calls.add(json); }

        @Implementation
        protected static void onGraphRequest(String json) { calls.add(json); }
    }

    private static final String FRIENDS = "me/friends?fields=id,name&limit=5";
    private ActivityController<AppActivity> app;

    @Before
    public void launch() {
        // The token is static, so it is cleared before the launch; otherwise a session from an
        // earlier test would carry over.
        AccessToken.setCurrentAccessToken(null);
        app = Robolectric.buildActivity(AppActivity.class).setup();
        // The log is cleared after setup, so anything reported during launch does not count.
        Native.calls.clear();
    }

    @After
    public void close() { app.destroy(); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Plays the service screen started last: hands back its result and runs the posted work. */
    private Intent answer(int resultCode, Intent data) {
        // This takes a started-for-result intent off the shadow's record; if no screen was started
        // it is null and .intent throws. receiveResult delivers the result to the activity, and
        // idle() runs work the helper posted.
        Intent screen = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        shadowOf(app.get()).receiveResult(screen, resultCode, data);
        idle();
        return screen;
    }

    private static Intent user(String id) {
        // For example, user("7") carries id "7" and token "tok7", which loginReportsTheUser
        // expects as "login 7,tok7".
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "tok" + id);
    }

    private void logIn() {
        FBSDKHelper.login();
        answer(RESULT_OK, user("7"));
        Native.calls.clear();
    }

    @Test
    public void loginReportsTheUser() {
        FBSDKHelper.login();
        Intent screen = answer(RESULT_OK, user("7"));
        // The login screen must ask for exactly these three permissions, in this order.
        assertEquals(Arrays.asList("email", "public_profile", "user_friends"),
                screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertEquals("[login 7,tok7]", Native.calls.toString());
        assertTrue(FBSDKHelper.isLogined());
    }

    @Test
    public void loginCancelAndErrorReportNoUser() {
        FBSDKHelper.login();
        answer(RESULT_CANCELED, null);
        FBSDKHelper.login();
        answer(RESULT_OK, new Intent());
        // A cancel reports the word Cancle (spelled so) in the id slot, and a result with no user
        // extras reports Error. Both come with an empty token and leave no session.
        assertEquals("[login Cancle,, login Error,]", Native.calls.toString());
        assertFalse(FBSDKHelper.isLogined());
    }

    @Test
    public void logoutEndsTheSession() {
        logIn();
        FBSDKHelper.logout();
        idle();
        assertEquals("[logout]", Native.calls.toString());
        assertFalse(FBSDKHelper.isLogined());
    }

    @Test
    public void loginStatusIsConnectedOnlyWithALiveToken() {
        logIn();
        FBSDKHelper.getLoginStatus();
        FBSDKHelper.logout();
        FBSDKHelper.getLoginStatus();
        // An expiry of Date(1000) lies one second after the epoch, so this token has already
        // expired and status still reports logout.
        AccessToken.setCurrentAccessToken(new AccessToken("tok7", "7", Collections.<String>emptySet(), new Date(1000)));
        FBSDKHelper.getLoginStatus();
        idle();
        // The entries keep the order of the calls above, even though idle() runs only once at the
        // end.
        assertEquals("[{\"status\":\"connected\",\"authResponse\":{\"userID\":\"7\",\"accessToken\":\"tok7\"}}, logout, "
                + "{\"status\":\"logout\"}, {\"status\":\"logout\"}]", Native.calls.toString());
    }

    @Test
    public void inviteReportsRecipientsOnlyOnSuccess() {
        FBSDKHelper.invite("nofilter", "Play!");
        // Recipients come back as a String array extra and are reported to the game as a JSON
        // array string.
        Intent screen = answer(RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_RECIPIENTS, new String[] {"111", "222"}));
        assertEquals("Play!", screen.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        // The filter "nofilter" sends no filter extra, while "new" below becomes APP_NON_USERS.
        // The cancelled second invite reports nothing.
        assertNull(screen.getStringExtra(GameRequestDialog.EXTRA_FILTERS));
        FBSDKHelper.invite("new", "Play!");
        screen = answer(RESULT_CANCELED, null);
        assertEquals("APP_NON_USERS", screen.getStringExtra(GameRequestDialog.EXTRA_FILTERS));
        assertEquals("[invite [\"111\",\"222\"]]", Native.calls.toString());
    }

    @Test
    public void shareNeedsThePublishPermission() {
        FBSDKHelper.share("https://example.com/game");
        // The helper's share starts a plain ACTION_SEND intent, not one for a result, with the URL
        // as its text.
        Intent send = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));

        final List<String> results = new ArrayList<String>();
        FBSDKManager manager = FBSDKManager.getInstance();
        logIn();
        // With only the logIn() session, sharing through the manager fails. It succeeds only after
        // loginWithPublic's screen is answered below.
        manager.share("https://example.com/game", results::add);
        manager.loginWithPublic((id, token) -> { });
        answer(RESULT_OK, user("7"));
        manager.share("https://example.com/game", results::add);
        assertEquals("[{\"result\":\"fail\"}, {\"result\":\"success\"}]", results.toString());
    }

    @Test
    public void graphRequestAnswersWithTheBodyOnlyWithAToken() throws Exception {
        logIn();
        FBSDKHelper.graphRequest(FRIENDS);
        idle();
        JSONObject body = new JSONObject(Native.calls.get(0));
        // The request "me/friends?fields=id,name&limit=5" comes back as exactly three string
        // fields: the path, plus one per query parameter.
        assertEquals(3, body.length());
        assertEquals("me/friends", body.getString("path"));
        assertEquals("id,name", body.getString("fields"));
        assertEquals("5", body.getString("limit"));
        FBSDKHelper.logout();
        FBSDKHelper.graphRequest(FRIENDS);
        idle();
        // Index 1 holds "logout", so index 2 is the graph answer. Without a token it is an empty
        // string.
        assertEquals("", Native.calls.get(2));
    }
}
