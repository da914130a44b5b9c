/*
 * Runs SFSSDKHelper against a local GameServer from a Robolectric AppActivity, with onMsgReceived
 * shadowed to collect (cmd, json) pairs in msgs. The await helper polls msgs while idling the main
 * looper, and server.received shows what actually went out on the wire. The tests cover
 * connecting, login, joining rooms, extension and public messages, heartbeat timing, leaving,
 * disconnecting, retrying, logout, session resume and the tester buttons. SFSSDKManager is a
 * singleton whose state outlives each test, so setUp clears its room, tearDown force-disconnects
 * it, and private fields are set by reflection to age the heartbeat.
 */
package com.norvolio.network.smartfox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smartfoxserver.v2.entities.data.SFSObject;

import gameserver.GameServer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SFSSDKHelperTest.ShadowHelper.class)
public class SFSSDKHelperTest {
    /**
     * Filled by the shadow and consumed by await; static because the shadowed method is static.
     */
    static final List<String[]> msgs = new ArrayList<>();

    @Implements(SFSSDKHelper.class)
    public static class ShadowHelper {
        @Implementation
        protected static void onMsgReceived(String cmd, String json) {
            msgs.add(new String[] {cmd, json});
        }
    }

    private GameServer server;
    private AppActivity activity;
    private SmartFox bob;

    @Before
    public void setUp() throws Exception {
        msgs.clear();
        // Port 0 lets the server pick a free port, which getPort reports.
        server = new GameServer(0).start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SFSSDKManager.getInstance().setCurRoom(null);
    }

    @After
    public void tearDown() {
        // Disconnects the shared client and bob before the server stops, so the next test starts
        // with no open connection.
        SFSSDKManager.getInstance().forceDisconnect();
        if (bob != null) {
            bob.disconnect();
        }
        server.stop();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Fails after 250 rounds of 20 ms, about five seconds; every round idles the main looper
        // so runnables posted there can run.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 250);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the game to get cmd; returns its JSON, URL-decoded. */
    private static String await(String cmd) throws Exception {
        String[] got = new String[2];
        until(() -> {
            for (String[] m : msgs) {
                // remove drops the matched message so a later await for the same cmd waits for a
                // new one; the loop returns at once, so the iterator is not used after the
                // removal.
                if (m[0].equals(cmd) && msgs.remove(m)) {
                    System.arraycopy(m, 0, got, 0, 2);
                    return true;
                }
            }
            return false;
        });
        // String values in the JSON are URL-encoded, e.g. "7+of+hearts"; decoding makes them
        // readable for the contains checks.
        return URLDecoder.decode(got[1], "UTF-8");
    }

    private static Field field(String name) throws Exception {
        Field f = SFSSDKManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private SFSObject last() {
        return server.received.get(server.received.size() - 1);
    }

    private void login(String user) throws Exception {
        SFSSDKHelper.connect("127.0.0.1", server.getPort());
        await("connection");
        SFSSDKHelper.setZoneName("zone");
        SFSSDKHelper.setUserName(user);
        // The hex payload "0a0b" reaches the server as bytes {10, 11} under params "m".
        SFSSDKHelper.sendMsg("login", "LoginRequest", "0a0b", true);
        await("login");
    }

    private void join() throws Exception {
        SFSSDKHelper.sendMsg("", "JoinRoomRequest", "{\"room\":\"table1\"}", false);
        await("roomJoin");
    }

    /** A second player, bob, joins table1; his events of the given type are collected. */
    private List<BaseEvent> bobJoins(String type) throws Exception {
        List<BaseEvent> got = Collections.synchronizedList(new ArrayList<>());
        bob = new SmartFox(false);
        // The listener is added before connecting so none of bob's events are missed; bob is kept
        // in a field so tearDown disconnects him.
        bob.addEventListener(type, got::add);
        bob.connect("127.0.0.1", server.getPort());
        until(bob::isConnected);
        bob.send(new LoginRequest("bob", "", "zone", SFSObject.newInstance()));
        bob.send(new JoinRoomRequest("table1"));
        return got;
    }

    @Test
    public void initSetsUpClientThenConnectSucceedsOrReportsFailure() throws Exception {
        SFSSDKHelper.init();
        assertTrue(SFSSDKManager.getInstance().isSFSInit());
        assertFalse(SFSSDKHelper.isConnected());

        SFSSDKHelper.connect("127.0.0.1", server.getPort());
        assertEquals("{\"success\":true}", await("connection"));
        assertTrue(SFSSDKHelper.isConnected());

        // Opening and then closing a socket leaves a port with nothing listening, so the connect
        // reports success false.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        SFSSDKHelper.connect("127.0.0.1", closed.getLocalPort());
        assertTrue(await("connection").contains("\"success\":false"));
        assertFalse(SFSSDKHelper.isConnected());
    }

    @Test
    public void loginSendsZoneUserAndPayloadOrFailsOnEmptyZone() throws Exception {
        login("alice");
        assertEquals("zone", last().getUtfString("zone"));
        assertEquals("alice", last().getUtfString("user"));
        assertArrayEquals(new byte[] {10, 11}, last().getSFSObject("params").getByteArray("m"));
        assertTrue(SFSSDKHelper.getCurSFSUser().contains("\"name\":\"alice\""));

        SFSSDKHelper.setZoneName("");
        SFSSDKHelper.sendMsg("login", "LoginRequest", "0a0b", true);
        // An empty zone name leads to loginError instead of login.
        await("loginError");
    }

    @Test
    public void joinRoomSetsCurrentRoomAndTracksUsers() throws Exception {
        login("alice");
        SFSSDKHelper.sendMsg("", "JoinRoomRequest", "{\"room\":\"table1\"}", false);
        String json = await("roomJoin");
        assertTrue(json.contains("\"room\":{") && json.contains("\"name\":\"table1\""));
        // alice is first in table1 and has playerId 1 in the roomJoin JSON.
        assertTrue(json.contains("\"user\":{") && json.contains("\"playerId\":1"));
        assertTrue(SFSSDKHelper.getCurRoom().contains("\"name\":\"table1\""));
        assertTrue(SFSSDKHelper.getCurRoomUserList().contains("alice"));

        bobJoins("roomJoin");
        assertTrue(await("userEnterRoom").contains("\"name\":\"bob\""));
        String users = SFSSDKHelper.getCurRoomUserList();
        assertTrue(users.contains("alice") && users.contains("bob"));
    }

    @Test
    public void extensionRequestCarriesRoomUnlessOnParent() throws Exception {
        login("alice");
        join();
        // "0aff" becomes bytes {10, -1}, since 0xff is -1 as a signed byte; the echoed event shows
        // params m back as the hex "0aff".
        SFSSDKHelper.sendMsg("bet", "ExtensionRequest", "0aff", false);
        assertTrue(await("bet").contains("\"params\":{\"m\":\"0aff\"}"));
        assertEquals("bet", last().getUtfString("cmd"));
        assertArrayEquals(new byte[] {10, -1}, last().getSFSObject("params").getByteArray("m"));
        // With the last argument false the request carries the current room's id; with true
        // (below) no room key is sent at all.
        assertEquals(SFSSDKManager.getInstance().getCurRoom().getId(), (int) last().getInt("room"));

        SFSSDKHelper.sendMsg("bet", "ExtensionRequest", "0aff", true);
        await("bet");
        assertNull(last().getInt("room"));

        SFSObject params = SFSObject.newInstance();
        params.putUtfString("card", "7 of hearts");
        // A hand-built extensionResponse shows that UTF string values are URL-encoded in the JSON,
        // with spaces written as "+".
        BaseEvent response = new BaseEvent("extensionResponse");
        response.getArguments().put("params", params);
        JSONObject json = new JSONObject(SFSDecoder.SFSEventtoJsonString(response));
        assertEquals("7+of+hearts", json.getJSONObject("params").getString("card"));
    }

    @Test
    public void publicMessageReachesEveryoneInRoom() throws Exception {
        login("alice");
        join();
        List<BaseEvent> bobGot = bobJoins("publicMessage");
        // Waiting for bob to enter the room makes sure he is there to receive the message.
        await("userEnterRoom");
        SFSSDKHelper.sendMsg("", "PublicMessageRequest", "hello", false);
        String json = await("publicMessage");
        assertTrue(json.contains("\"id\":\"alice\",\"name\":\"alice\",\"msg\":\"hello\""));
        until(() -> bobGot.size() == 1);
        assertEquals("hello", bobGot.get(0).getArguments().get("message"));
    }

    @Test
    public void keepConnectionRefreshesWithinTenSecondsElseKills() throws Exception {
        SFSSDKManager manager = SFSSDKManager.getInstance();
        // The connection event during login refreshes the heartbeat, so this 11-second age is
        // reset and the first KeepConnection still goes through.
        field("lastHeartTime").setLong(manager, ShadowSystem.currentTimeMillis() - 11000);
        login("alice");
        SFSSDKHelper.sendMsg("", "KeepConnection", "", false);
        await("keepconnection");
        assertEquals("keepconnection", last().getUtfString("cmd"));
        assertTrue(last().getSFSObject("params").getLong("t") > 0);
        // At 9 seconds old the heartbeat is still in time, and the keepconnection reply refreshes
        // it to under five seconds old.
        field("lastHeartTime").setLong(manager, ShadowSystem.currentTimeMillis() - 9000);
        SFSSDKHelper.sendMsg("", "KeepConnection", "", false);
        await("keepconnection");
        assertTrue(ShadowSystem.currentTimeMillis() - field("lastHeartTime").getLong(manager) < 5000);

        int count = server.received.size();
        // At 11 seconds old, KeepConnection sends nothing (the server count is unchanged), reports
        // connectionRetry and drops the connection.
        field("lastHeartTime").setLong(manager, ShadowSystem.currentTimeMillis() - 11000);
        SFSSDKHelper.sendMsg("", "KeepConnection", "", false);
        await("connectionRetry");
        assertFalse(SFSSDKHelper.isConnected());
        assertEquals(count, server.received.size());
    }

    @Test
    public void leaveDisconnectRetryAndLogout() throws Exception {
        login("alice");
        join();
        SFSSDKHelper.sendMsg("", "LeaveRoomRequest", "", false);
        await("userExitRoom");
        // Leaving clears the current room, so getCurRoom returns an empty string.
        assertEquals("", SFSSDKHelper.getCurRoom());
        join();
        SFSSDKHelper.disconnect();
        // isConnected is false right after disconnect, a second disconnect is tolerated, and
        // connectionLost still arrives afterwards.
        assertFalse(SFSSDKHelper.isConnected());
        SFSSDKHelper.disconnect();
        await("connectionLost");
        assertEquals("[]", SFSSDKHelper.getCurRoomUserList());

        // connectRetry takes no host or port and reaches the same server; the zone and user set in
        // login still apply to the login that follows.
        SFSSDKHelper.connectRetry();
        assertEquals("{\"success\":true}", await("connection"));
        assertTrue(SFSSDKHelper.isConnected());
        SFSSDKHelper.sendMsg("login", "LoginRequest", "0a0b", true);
        await("login");
        SFSSDKHelper.sendMsg("", "LogoutRequest", "", false);
        await("logout");
    }

    @Test
    public void droppedConnectionResumesSessionAndHeartbeatAndBadDataBecomesEvent() throws Exception {
        login("carol");
        join();
        SFSSDKManager manager = SFSSDKManager.getInstance();
        ((AESFSClient) field("sfsAdapter").get(manager)).setLastSyncTime(ShadowSystem.currentTimeMillis() - 23500);
        field("lastHeartTime").setLong(manager, ShadowSystem.currentTimeMillis() - 11000);
        SFSSDKHelper.sendMsg("", "KeepConnection", "", false);
        await("connectionRetry");
        SmartFox sfs = (SmartFox) field("sfsClient").get(manager);
        assertEquals(1, sfs.getSocketEngine().getReconnectionSeconds());
        await("connectionResume");
        assertTrue(SFSSDKHelper.isConnected());

        // No new login: the heartbeat and the session in its room carry on.
        SFSSDKHelper.sendMsg("", "KeepConnection", "", false);
        await("keepconnection");
        SFSSDKHelper.sendMsg("gin.draw", "ExtensionRequest", "0a", false);
        await("gin.draw");
        assertTrue(SFSSDKHelper.getCurRoomUserList().contains("carol"));

        List<BaseEvent> errors = new ArrayList<>();
        sfs.getSocketEngine().addEventListener("dataError", errors::add);
        // Three raw bytes fed to the socket's dispatcher as OnData give exactly one dataError and
        // leave the connection up.
        BaseEvent data = new BaseEvent("OnData");
        data.getArguments().put("data", new byte[] {1, 2, 3});
        sfs.getSocketEngine().getSocket().getDispatcher().dispatchEvent(data);
        assertEquals(1, errors.size());
        assertTrue(SFSSDKHelper.isConnected());
    }

    /**
     * Clicks every Button with the given text and skips children that are not buttons.
     */
    private void click(String text) {
        ViewGroup content = activity.getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
    }

    @Test
    public void testerButtonsConnectLoginAndLogout() throws Exception {
        // HOST and PORT are static and must be set before onCreate adds the buttons.
        SFSSDKTester.HOST = "127.0.0.1";
        SFSSDKTester.PORT = server.getPort();
        SFSSDKTester.onCreate(activity);
        click("Connect");
        await("connection");
        SFSSDKHelper.setZoneName("zone");
        click("Login");
        await("login");
        // The tester logs in as "1234567"; decoding as ISO-8859-1 maps every byte to one char, so
        // "guest" is found whatever else the payload holds.
        assertEquals("1234567", last().getUtfString("user"));
        byte[] m = last().getSFSObject("params").getByteArray("m");
        assertTrue(new String(m, "ISO-8859-1").contains("guest"));
        click("Logout");
        await("logout");
    }
}
