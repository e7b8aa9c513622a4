/*
 * Robolectric tests of the VPhonePlugin module against a fresh Platform server per test, every
 * answer read from one shared Answers queue as a fastjson object with errorCode and, on failure,
 * errorMsg. init sets up Weex, then the SDK with the application, then the plugin with the app id
 * and server URL.
 */
package com.ixnotia.vphoneplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VPhonePluginTest {
    @Rule
    public final Platform platform = new Platform();
    private final Platform.Answers answers = new Platform.Answers();
    private final VPhonePlugin plugin = new VPhonePlugin();

    @Before
    public void init() {
        WXSDKEngine.initialize(RuntimeEnvironment.getApplication());
        VPhonePlugin.initDMVPhoneSDK(RuntimeEnvironment.getApplication());
        plugin.initDMVPhoneSDK(Platform.APP_ID, platform.url());
    }

    private int errorCode() throws InterruptedException {
        return answers.<JSONObject>next().getIntValue("errorCode");
    }

    private int login(String account, String appSecret) throws InterruptedException {
        startLogin(account, appSecret);
        return errorCode();
    }

    /**
     * Only starts the login, leaving its answer unread so a test can act while it is pending.
     */
    private void startLogin(String account, String appSecret) {
        JSONObject userData = new JSONObject();
        userData.put("account", account);
        userData.put("appId", Platform.APP_ID);
        userData.put("appSecret", appSecret);
        userData.put("loginType", 1);
        plugin.loginVPhoneServer(userData, answers);
    }

    @Test
    public void loginAnswersThePlatformsCode() throws Exception {
        // A wrong secret gets the platform's code 1; the right one then logs in.
        assertEquals(1, login("alice", "not-the-secret"));
        assertEquals(0, login("alice", Platform.APP_SECRET));
    }

    @Test
    public void callAccountNeedsALoginAndAnswersTheCallee() throws Exception {
        // Before any login no access token is stored, so the answer is 806.
        plugin.callAccount("bob", 1, "DS0001", "FrontGate", answers);
        assertEquals(806, errorCode());
        assertEquals(0, login("alice", Platform.APP_SECRET));
        plugin.callAccount("bob", 1, "DS0001", "FrontGate", answers);
        assertEquals(0, errorCode());
        plugin.callAccount("zoe", 1, "DS0001", "FrontGate", answers);
        // An unknown callee keeps the platform's code 2, and its msg arrives as errorMsg.
        JSONObject unknown = answers.next();
        assertEquals(2, unknown.getIntValue("errorCode"));
        assertEquals("unknown account or device", unknown.getString("errorMsg"));
    }

    @Test
    public void aCallPlacedWhileALoginIsPendingAnswersOnlyItsOwnCallback() throws Exception {
        Platform.Answers call = new Platform.Answers();
        startLogin("alice", Platform.APP_SECRET);
        // Placed right after the login starts, this call is expected to get 806 on its own queue.
        plugin.callAccount("bob", 1, "DS0001", "FrontGate", call);
        assertEquals(806, call.<JSONObject>next().getIntValue("errorCode"));
        assertEquals(0, errorCode());
        startLogin("alice", Platform.APP_SECRET);
        // Now already logged in, the call succeeds with an empty errorMsg, and assertNoMore shows
        // no login answer leaked into the call's queue.
        plugin.callAccount("bob", 1, "DS0001", "FrontGate", call);
        assertEquals("", call.<JSONObject>next().getString("errorMsg"));
        assertEquals(0, errorCode());
        call.assertNoMore();
    }

    @Test
    public void exitLogsOut() throws Exception {
        assertEquals(0, login("dave", Platform.APP_SECRET));
        plugin.exitVPhoneServer();
        // exit blanked the access token, so this call gets 806 and nothing else arrives.
        plugin.callAccount("bob", 1, "DS0002", "Garage", answers);
        assertEquals(806, errorCode());
        answers.assertNoMore();
    }

    @Test
    public void blackListKeepsOneEntryPerAccount() throws Exception {
        plugin.addAccountToBlackList("bob", 1, answers);
        plugin.addAccountToBlackList("carol", 2, answers);
        plugin.addAccountToBlackList("bob", 1, answers);
        plugin.removeAccountFromBlackList("carol", answers);
        plugin.removeAccountFromBlackList("zoe", answers);
        // Each add and remove answers 0, including adding bob again and removing absent zoe: five
        // answers in all.
        for (int i = 0; i < 5; i++) {
            assertEquals(0, errorCode());
        }
        plugin.getBlackList(answers);
        // Only bob remains: the second add overwrote rather than duplicated him, and carol was
        // removed.
        assertEquals(Arrays.asList("bob"), answers.<JSONObject>next().get("data"));
    }

    @Test
    public void pushMessageAnswersAnHourLater() throws Exception {
        plugin.pushMessage(answers);
        // The main looper's clock is advanced by hand: after 59 minutes nothing has come, and
        // after one more the answer is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        answers.assertNoMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, errorCode());
    }
}
