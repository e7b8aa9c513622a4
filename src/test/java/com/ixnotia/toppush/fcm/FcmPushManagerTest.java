/*
 * Robolectric tests of the Google push channel against a fresh Platform server per test. Play
 * services presence is set up by installing a package under the Play services name with a chosen
 * version code into the shadow package manager, and what the channel did is read back from
 * ShadowLog. Each test sets up Weex before initialising the SDK through VPhonePlugin.
 */
package com.ixnotia.toppush.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnotia.toppush.core.TopPushMessage;
import com.ixnotia.vphoneplugin.Platform;
import com.ixnotia.vphoneplugin.VPhonePlugin;
import com.taobao.weex.WXSDKEngine;
import com.veltebex.vphone.inter.DMModelCallBack;
import com.veltebex.vphone.inter.DMVPhoneModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FcmPushManagerTest {
    @Rule
    public final Platform platform = new Platform();
    private final Application app = RuntimeEnvironment.getApplication();
    private final VPhonePlugin plugin = new VPhonePlugin();

    @Before
    public void init() {
        WXSDKEngine.initialize(app);
    }

    private void installPlayServices(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Only the messages logged under one tag, in logging order.
     */
    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void checkGooglePlayAcceptsPresentAndOutdatedPlayServices() {
        assertFalse(FcmPushManager.checkGooglePlay(app));
        // One below the minimum version still passes, so the check accepts present but outdated
        // Play services.
        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE - 1);
        assertTrue(FcmPushManager.checkGooglePlay(app));
        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE);
        assertTrue(FcmPushManager.checkGooglePlay(app));
    }

    @Test
    public void theTokenReachesTheListenerAndAfterLoginThePlatform() throws Exception {
        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE);
        plugin.initDMVPhoneSDK(Platform.APP_ID, platform.url());
        // The logs are read right after init with no waiting, so the test expects the first
        // entries under these two tags to be the channel name and the token.
        assertEquals("google", logs("推送消息的手机品牌").get(0));
        String token = logs("推送消息的手机token").get(0);
        JSONObject userData = new JSONObject();
        userData.put("account", "bob");
        userData.put("appId", Platform.APP_ID);
        userData.put("appSecret", Platform.APP_SECRET);
        userData.put("loginType", 1);
        Platform.Answers answers = new Platform.Answers();
        plugin.loginVPhoneServer(userData, answers);
        // A login answer of 0 makes the SDK call uploadToken with the token already kept.
        assertEquals(0, answers.<JSONObject>next().getIntValue("errorCode"));
        // The upload finishes after the login answer, so the server's record is polled every 50 ms
        // for up to 100 tries, about five seconds.
        for (int i = 0; i < 100 && platform.server.pushTokens.get("bob") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(token, platform.server.pushTokens.get("bob"));
    }

    @Test
    public void withoutPlayServicesNoTokenIsAskedFor() {
        plugin.initDMVPhoneSDK(Platform.APP_ID, platform.url());
        assertFalse(logs("devtest").contains("FcmPushManager 获取token"));
        assertTrue(logs("推送消息的手机token").isEmpty());
    }

    @Test
    public void messagesReachTheListeners() throws Exception {
        installPlayServices(GoogleApiAvailability.MIN_VERSION_CODE);
        plugin.initDMVPhoneSDK(Platform.APP_ID, platform.url());
        // Robolectric creates the service, and messages are fed to onMessageReceived by hand.
        FcmMessageService service = Robolectric.setupService(FcmMessageService.class);
        Bundle notification = new Bundle();
        // Keys with the gcm.notification prefix give the RemoteMessage a notification part, so it
        // goes to the arrived callback.
        notification.putString("gcm.notification.title", "Visitor");
        notification.putString("gcm.notification.body", "Someone is at FrontGate");
        service.onMessageReceived(new RemoteMessage(notification));
        // The expected entry under tag test carries the title and body unchanged, showing the
        // notification reached a listener.
        assertTrue(logs("test").contains("onNotificationMessageArrived Visitor  content:Someone is at FrontGate"));

        CompletableFuture<TopPushMessage> passThrough = new CompletableFuture<>();
        // Added after init; it completes the future from the pass-through callback so the test can
        // wait on it.
        DMVPhoneModel.addPushListener(new DMModelCallBack.DMPushListener() {
            @Override
            public void onReceiveCID(String pushType, String cid) {
            }

            @Override
            public void onReceivePassThroughMessage(TopPushMessage topPushMessage) {
                passThrough.complete(topPushMessage);
            }

            @Override
            public void onNotificationMessageClicked(TopPushMessage topPushMessage) {
            }

            @Override
            public void onNotificationMessageArrived(TopPushMessage topPushMessage) {
            }
        });
        // No notification keys, so this message is data-only: the title comes from the data and
        // the content is the data map as JSON.
        Bundle data = new Bundle();
        data.putString("title", "Notice");
        data.putString("room", "101");
        service.onMessageReceived(new RemoteMessage(data));
        TopPushMessage message = passThrough.get(1, TimeUnit.SECONDS);
        assertEquals("Notice", message.getTitle());
        // The content is parsed back as JSON to check an entry other than the title.
        assertEquals("101", new org.json.JSONObject(message.getContent()).getString("room"));
    }
}
