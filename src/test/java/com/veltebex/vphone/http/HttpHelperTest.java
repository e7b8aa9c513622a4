package com.veltebex.vphone.http;

import static com.ixnotia.vphoneplugin.Platform.APP_ID;
import static com.ixnotia.vphoneplugin.Platform.APP_SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.ixnotia.httplib.IHttpListener;
import com.ixnotia.vphoneplugin.Platform;
import com.veltebex.vphone.entity.network.Response;
import com.veltebex.vphone.entity.network.WhiteUserEntity;
import com.veltebex.vphone.inter.DMVPhoneModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Rule
    public final Platform platform = new Platform();
    private final Platform.Answers answers = new Platform.Answers();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        DMVPhoneModel.initDMVPhoneSDK(context, platform.url(), true, false, 5);
    }

    private JSONObject answer() throws InterruptedException {
        return answers.next();
    }

    private String accessToken(String account) throws InterruptedException {
        HttpHelper.loginVoipWithCallback(account, null, APP_ID, APP_SECRET, 1, answers);
        String token = answer().optString("access_token");
        assertNotEquals("", token);
        return token;
    }

    @Test
    public void logsInByPasswordAndByApp() throws Exception {
        HttpHelper.loginVoipWithCallback("alice", "alice-pw", null, null, 1, answers);
        JSONObject v1 = answer();
        assertEquals(0, v1.getInt("ret"));
        assertEquals("10001", v1.getString("voip_account"));
        HttpHelper.loginVoipWithCallback("carol", "", APP_ID, APP_SECRET, 2, answers);
        JSONObject v2 = answer();
        assertEquals(0, v2.getInt("ret"));
        assertEquals("voip-10003", v2.getString("voip_pwd"));
        assertNotEquals("", v2.getString("access_token"));
    }

    @Test
    public void loginsAnswerThePlatformsCodes() throws Exception {
        HttpHelper.loginVoipWithCallback("alice", "bob-pw", null, null, 1, answers);
        assertEquals(1, answer().getInt("ret"));
        HttpHelper.loginVoipWithCallback("alice", null, APP_ID, "not-the-secret", 1, answers);
        assertEquals(1, answer().getInt("ret"));
        HttpHelper.loginVoipWithCallback("zoe", null, APP_ID, APP_SECRET, 1, answers);
        assertEquals(2, answer().getInt("ret"));
        HttpHelper.loginVoipWithCallback("carol", null, APP_ID, APP_SECRET, 1, answers);
        assertEquals("an account of another type is unknown", 2, answer().getInt("ret"));
    }

    @Test
    public void dialCallResolvesTheCalleeWithoutAndWithToken() throws Exception {
        HttpHelper.dialCall("bob", null, 1, answers);
        assertEquals("10002", answer().getString("voip_account"));
        String token = accessToken("alice");
        HttpHelper.dialCall("carol", token, 2, answers);
        assertEquals("10003", answer().getString("voip_account"));
        HttpHelper.dialCall("zoe", token, 1, answers);
        assertEquals(2, answer().getInt("ret"));
    }

    @Test
    public void queryDeviceInfoFindsTheDeviceOfASipAccount() throws Exception {
        String token = accessToken("bob");
        HttpHelper.queryDeviceInfoWithCallback(token, "20002", answers);
        JSONObject device = answer();
        assertEquals("DS0002", device.getString("dev_sn"));
        assertEquals("Garage", device.getString("dev_name"));
        HttpHelper.queryDeviceInfoWithCallback(token, "29999", answers);
        assertEquals(2, answer().getInt("ret"));
    }

    @Test
    public void opensDoorsByV1AndV2() throws Exception {
        HttpHelper.openDoorWithCallback(null, "DS0001", 5, "alice", "10001", answers);
        assertEquals(0, answer().getInt("ret"));
        String token = accessToken("bob");
        HttpHelper.openDoorWithCallback(token, "DS0002", 3, "bob", "10002", answers);
        assertEquals(0, answer().getInt("ret"));
        HttpHelper.openDoorWithCallback(token, "DS9999", 3, "bob", "10002", answers);
        assertEquals(2, answer().getInt("ret"));
    }

    @Test
    public void uploadsPushTokensByV1AndV2() throws Exception {
        HttpHelper.uploadBrandWithCallback("alice", null, "google", "push-a", answers);
        assertEquals(0, answer().getInt("ret"));
        assertEquals("push-a", platform.server.pushTokens.get("alice"));
        HttpHelper.uploadBrandWithCallback("bob", accessToken("bob"), "google", "push-b", answers);
        assertEquals(0, answer().getInt("ret"));
        assertEquals("push-b", platform.server.pushTokens.get("bob"));
    }

    @Test
    public void reportsEventsByV1AndV2() throws Exception {
        HttpHelper.reportEventWithCallback(null, "alice", "DS0001", "101", 3, answers);
        assertEquals(0, answer().getInt("ret"));
        HttpHelper.reportEventWithCallback(accessToken("dave"), "dave", "DS0002", "B2", 4, answers);
        assertEquals(0, answer().getInt("ret"));
        HttpHelper.reportEventWithCallback(null, "alice", "DS9999", "101", 3, answers);
        assertEquals(2, answer().getInt("ret"));
    }

    @Test
    public void queryWhiteUsersListsTheAccountsWhiteUsers() throws Exception {
        assertEquals("bob,carol", whiteUsers("alice", "alice-pw"));
        assertEquals("", whiteUsers("dave", "dave-pw"));
        assertEquals("1", whiteUsers("alice", "dave-pw"));
    }

    /** The white users' accounts joined by commas, or the platform's code. */
    private String whiteUsers(String account, String password) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        HttpHelper.queryWhiteUsers(account, password, 1, new IHttpListener<Response<WhiteUserEntity>>() {
            @Override
            public void onSuccess(Response<WhiteUserEntity> datas) {
                StringBuilder sb = new StringBuilder();
                for (WhiteUserEntity user : datas.data == null ? java.util.List.<WhiteUserEntity>of() : datas.data) {
                    sb.append(sb.length() > 0 ? "," : "").append(user.account);
                }
                result.complete(datas.ret == 0 ? sb.toString() : String.valueOf(datas.ret));
            }

            @Override
            public void onFail(int errorCode, String error) {
                result.complete("fail " + errorCode);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aRevokedTokenIsRefreshedWithTheStoredLoginAndRetriedOnce() throws Exception {
        DMVPhoneModel.loginVPhoneServer("alice", APP_ID, APP_SECRET, 1, context, answers);
        assertEquals(0, (int) answers.next());
        String revoked = SpUtils.getString("dm_access_token", context);
        accessToken("alice");
        HttpHelper.dialCall("bob", revoked, 1, answers);
        assertEquals("10002", answer().getString("voip_account"));
        answers.assertNoMore();
        HttpHelper.queryDeviceInfoWithCallback(revoked, "20001", answers);
        assertEquals("FrontGate", answer().getString("dev_name"));
        HttpHelper.openDoorWithCallback(revoked, "DS0001", 5, "alice", "10001", answers);
        assertEquals(0, answer().getInt("ret"));
        HttpHelper.uploadBrandWithCallback("alice", revoked, "google", "push-r", answers);
        assertEquals(0, answer().getInt("ret"));
        HttpHelper.reportEventWithCallback(revoked, "alice", "DS0001", "101", 3, answers);
        assertEquals(0, answer().getInt("ret"));
        answers.assertNoMore();
        assertNotEquals(revoked, SpUtils.getString("dm_access_token", context));
        assertEquals("push-r", platform.server.pushTokens.get("alice"));
    }

    @Test
    public void aRefreshWithoutAUsableStoredLoginAnswers806() throws Exception {
        HttpHelper.openDoorWithCallback("never-issued", "DS0001", 5, "alice", "10001", answers);
        assertEquals(806, answer().getInt("ret"));
        answers.assertNoMore();
        DMVPhoneModel.loginVPhoneServer("alice", APP_ID, APP_SECRET, 1, context, answers);
        assertEquals(0, (int) answers.next());
        SpUtils.put("dm_appsecret", "changed-since", context);
        HttpHelper.reportEventWithCallback("never-issued", "alice", "DS0001", "101", 3, answers);
        assertEquals(806, answer().getInt("ret"));
        answers.assertNoMore();
    }

    @Test
    public void aServerThatIsDownAnswersRet4() throws Exception {
        platform.server.stop();
        HttpHelper.dialCall("bob", null, 1, answers);
        assertEquals(4, answer().getInt("ret"));
        HttpHelper.openDoorWithCallback("any-token", "DS0001", 5, "alice", "10001", answers);
        assertEquals(4, answer().getInt("ret"));
    }
}
