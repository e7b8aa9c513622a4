/*
 * Static SDK entry points over shared state kept in SpUtils under fixed keys. A successful login
 * stores the access token that callAccount and PushTokenManager read later, exit blanks it, and
 * every platform answer reaches the caller through answer() as a code plus an optional
 * DMException. The black list is a JSON object of account to type kept as one stored string.
 * initConfig or initDMVPhoneSDK must run before addPushListener and exit, which take the context
 * from AppContext.
 */
package com.veltebex.vphone.inter;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.toppush.fcm.FcmPushManager;
import com.ixnotia.utils.ChangeServerUtil;
import com.ixnotia.utils.ServerContainer;
import com.veltebex.vphone.exception.DMException;
import com.veltebex.vphone.http.AppContext;
import com.veltebex.vphone.http.HttpHelper;
import com.veltebex.vphone.http.LogUtil;
import com.veltebex.vphone.http.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The door-phone SDK's facade.
 */
public class DMVPhoneModel {
    private static final String BLACK_LIST = "dm_black_list";

    public static void initConfig(Context context) {
        AppContext.setContext(context.getApplicationContext());
    }

    public static void setLogSwitch(boolean logSwitch) {
        LogUtil.logSwitch = logSwitch;
    }

    public static void initDMVPhoneSDK(Context context, String server, boolean logSwitch, boolean reserved, int reservedValue) {
        initConfig(context);
        // An empty or null server keeps what ChangeServerUtil already holds, so with none ever set
        // ServerConfig builds path-only URLs.
        if (!TextUtils.isEmpty(server)) {
            ChangeServerUtil.getInstance().setAppServer(new ServerContainer(server, ""));
        }
        setLogSwitch(logSwitch);
    }

    /**
     * Keeps the listener for the push token and starts the Google channel when Play services are there.
     */
    public static void addPushListener(DMModelCallBack.DMPushListener listener) {
        // Registered before the Play services check, so the listener joins PushTokenManager even
        // when the Google channel is not started.
        PushTokenManager.getInstance().addListener(listener);
        Context context = AppContext.getContext();
        if (FcmPushManager.checkGooglePlay(context)) {
            FcmPushManager fcmPushManager = new FcmPushManager();
            fcmPushManager.setPushListener(listener);
            fcmPushManager.registerToken(context);
        }
    }

    public static void loginVPhoneServer(String account, String appId, String appSecret, Integer loginType,
                                         Context context, DMModelCallBack.DMCallback callback) {
        HttpHelper.loginVoipWithCallback(account, null, appId, appSecret, loginType, result -> {
            // Saved before uploadToken, which reads dm_access_token and dm_loginaccount back;
            // apply() updates SharedPreferences in memory at once, so those reads see the new
            // values.
            if (result.optInt("ret", -1) == 0) {
                // What the token refresh logs in with again
                SpUtils.put("dm_appid", appId, context);
                SpUtils.put("dm_appsecret", appSecret, context);
                SpUtils.put("dm_loginaccount", account, context);
                SpUtils.put("dm_login_account_type", loginType, context);
                SpUtils.put("voip_account", result.optString("voip_account"), context);
                SpUtils.put("voip_pwd", result.optString("voip_pwd"), context);
                SpUtils.put("dm_access_token", result.optString("access_token"), context);
                PushTokenManager.getInstance().uploadToken();
            }
            // Answered on success and failure alike, after the saving, so a caller told 0 can
            // place a call right away.
            answer(result, callback);
        });
    }

    /**
     * @return 806 without a callback when not logged in, else 0 and the answer comes to the callback
     */
    public static int callAccount(String account, Integer callType, Context context, String deviceSN,
                                  DMModelCallBack.DMCallback callback) {
        String accessToken = SpUtils.getString("dm_access_token", context);
        // Being logged in means only that a non-empty access token is stored; exit() blanks it, so
        // 806 comes back after exit.
        if (TextUtils.isEmpty(accessToken)) {
            return 806;
        }
        LogUtil.d("DMVPhoneModel", "call " + account + " for device " + deviceSN);
        HttpHelper.dialCall(account, accessToken, callType, result -> answer(result, callback));
        return 0;
    }

    private static void answer(JSONObject result, DMModelCallBack.DMCallback callback) {
        // A missing ret counts as -1; {ret:2,msg:"unknown account or device"} gives setResult(2,
        // exception with that message), and {ret:0} gives setResult(0, null).
        int ret = result.optInt("ret", -1);
        callback.setResult(ret, ret == 0 ? null : new DMException(result.optString("msg")));
    }

    public static void exit() {
        // Blanks voip_account, voip_pwd and the access token only; app id, secret, account and
        // type from the last login stay stored.
        Context context = AppContext.getContext();
        SpUtils.put("voip_account", "", context);
        SpUtils.put("voip_pwd", "", context);
        SpUtils.put("dm_access_token", "", context);
    }

    public static void addAccountToBlackList(Context context, String account, Integer accountType) {
        JSONObject blackList = blackList(context);
        try {
            // JSONObject.put replaces an existing key, so adding an account twice keeps one entry
            // with the latest type.
            blackList.put(account, String.valueOf(accountType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SpUtils.put(BLACK_LIST, blackList.toString(), context);
    }

    public static void removeAccountFromBlackList(Context context, String account) {
        JSONObject blackList = blackList(context);
        // An account not in the list leaves it unchanged, though the list is still written back.
        blackList.remove(account);
        SpUtils.put(BLACK_LIST, blackList.toString(), context);
    }

    public static List<String> getBlackList(Context context) {
        List<String> accounts = new ArrayList<>();
        // Only the account keys are returned; the stored types are dropped.
        Iterator<String> keys = blackList(context).keys();
        while (keys.hasNext()) {
            accounts.add(keys.next());
        }
        return accounts;
    }

    /** The black list, account to account type. */
    private static JSONObject blackList(Context context) {
        try {
            // Any stored text that is not a JSON object gives an empty list instead of an error.
            return new JSONObject(SpUtils.getString(BLACK_LIST, context));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
