/*
 * Weex module that exposes a video-call SDK to JavaScript: SDK setup, login and logout, calling an
 * account, a blacklist, and a delayed notice. initDMVPhoneSDK(appid, domain) stores the domain in
 * server. loginVPhoneServer needs that value to also log in through LibDevModel, so calling login
 * before init skips that step. Results go back to the caller's JSCallback as JSON with errorCode
 * and errorMsg keys. Login keeps its callback in a field until the shared loginCallback answers,
 * while the other methods answer directly.
 */
package com.ixnotia.vphoneplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.veltebex.vphone.exception.DMException;
import com.veltebex.vphone.inter.DMModelCallBack;
import com.veltebex.vphone.inter.DMVPhoneModel;
import com.intelligoo.sdk.LibDevModel;
import com.intelligoo.sdk.LibInterface;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.ixnotia.toppush.core.TopPushMessage;
import com.ixnotia.utils.ChangeServerUtil;
import com.ixnotia.utils.ServerContainer;

import java.util.List;

/**
 * This plugin use to integrate vPhone SDK into the weex.
 */

public class VPhonePlugin extends WXSDKEngine.DestroyableModule {
    private WebView mWebView;
    /**
     * Holds the pending login's callback; a second login before the first one answers replaces it.
     */
    private JSCallback mJsCallback;
    /**
     * Read when the delayed runnable fires, so it invokes whichever callback the latest
     * pushMessage call stored.
     */
    private JSCallback mPullMessageCallback;

    /**
     * Scratch result object that each method rebuilds and sets back to null right after invoking
     * its callback.
     */
    private JSONObject mResultObject = new JSONObject();
    /**
     * Null until initDMVPhoneSDK(String, String) sets it.
     */
    private String server;
    /**
     * Together with appName, taken from the build configuration and only written to the log.
     */
    private Integer envType = BuildConfig.ENV_TYPE;
    private String appName =BuildConfig.APP_NAME;
    private Intent autoService;
    private Long startTime;

    @JSMethod(uiThread = false)
    public void pushMessage(JSCallback pullMessageCallback) {
        mPullMessageCallback = pullMessageCallback;
        // Fires once after 3600000 ms, one hour, with errorCode 0 and empty data. Each call
        // schedules its own run, so three calls give three deliveries, all to the last stored
        // callback.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                JSONObject result = new JSONObject();
                result.put("errorCode",0);
                result.put("errorMsg","公告消息更新");
                result.put("data","");
                Log.e("Handler0开始推送",""+result);
                mPullMessageCallback.invoke(result);
            }
        }, 3600000);
    }

    /**
     * The module 'initDMVPhoneSDK' method.
     */
    @JSMethod(uiThread = false)
    public void initDMVPhoneSDK(String appid,String domain) {
        Log.e("初始化SDK","调用了InitDMVPhoneSDK");
        Log.e("domain",domain);
        // The server container is registered with the domain and an empty second value before the
        // SDK config is set up.
        ChangeServerUtil.getInstance().setAppServer(new ServerContainer(domain,""));
        DMVPhoneModel.initConfig(WXEnvironment.getApplication());
        DMVPhoneModel.setLogSwitch(true);
        // Kept for loginVPhoneServer, which performs the LibDevModel login only when this is
        // non-empty.
        this.server = domain;
        // Every handler in this listener only logs; nothing is forwarded to JavaScript.
        DMVPhoneModel.addPushListener(new DMModelCallBack.DMPushListener() {
            @Override
            public void onReceiveCID(String pushType, String cid) {
                Log.e("推送消息的手机品牌",pushType);
                Log.e("推送消息的手机token",cid);
            }

            @Override
            public void onReceivePassThroughMessage(TopPushMessage topPushMessage) {
            }

            @Override
            public void onNotificationMessageClicked(TopPushMessage topPushMessage) {
                Log.e("test", "onNotificationMessageClicked " + topPushMessage.getTitle() + "  content:" + topPushMessage.getContent());
            }

            @Override
            public void onNotificationMessageArrived(TopPushMessage topPushMessage) {
                Log.e("test", "onNotificationMessageArrived " + topPushMessage.getTitle() + "  content:" + topPushMessage.getContent());
            }
        });
    }

    /**
     * Initializes the DMVPhone SDK with the given context.
     */
    public static void initDMVPhoneSDK(Context context) {
        Log.e("初始化SDK","调用了InitDMVPhoneSDK");
        // Unlike the JS overload, this static variant sets neither server nor a push listener.
        DMVPhoneModel.initDMVPhoneSDK(context,"",true,false,5);
    }

    /**
     * 登录 V-Phone 服务器
     * @param userData The login data passed from the Javascript side.
     * @param loginCallback A callback to JS App.
     */
    @JSMethod(uiThread = false)
    public void loginVPhoneServer(JSONObject userData, JSCallback loginCallback) {
        Log.e("登录音视频服务器","调用了loginVPhoneServer");
        // userData must carry account, appId, appSecret and loginType. loginType cannot be absent,
        // because its value is logged with toString below.
        String account = userData.getString("account");
        String appId = userData.getString("appId");
        String appSecret = userData.getString("appSecret");
        Integer login_type = userData.getInteger("loginType");
        mJsCallback = loginCallback;
        Log.e("account===",account);
        Log.e("envType",envType.toString());
        Log.e("appName",appName);
        // Keep the app secret out of the log output
        JSONObject loggedUserData = (JSONObject) userData.clone();
        loggedUserData.remove("appSecret");
        Log.e("userObject",loggedUserData.toJSONString());
        Log.e("appId",appId);
        Log.e("appSecret", "***");
        Log.e("loginType", login_type.toString());
        // The LibDevModel login result is only logged and never sent to JavaScript. The
        // video-server login below runs whether or not this branch is taken.
        if (server != null && server.length() > 0) {
            LibDevModel.login(server, appId, appSecret, account, new LibInterface.ManagerCallback() {
                @Override
                public void setResult(int code, Bundle result) {
                    Log.e("test","登录蓝牙：" + code);
                }
            });
        }
        DMVPhoneModel.loginVPhoneServer(account, appId, appSecret,login_type,WXEnvironment.getApplication(),this.loginCallback);
    }

    /**
     * The result goes to the login's callback in mJsCallback, which is cleared after one delivery.
     * callAccount answers its own callback and leaves this slot alone.
     */
    final DMModelCallBack.DMCallback loginCallback = new DMModelCallBack.DMCallback() {
        @Override
        public void setResult(int errorCode, DMException e) {
            Log.e("loginCallback main","errorCode="+errorCode);
            // errorMsg holds the DMException object as received, while callAccount stores the
            // localized message string instead.
            JSONObject resultObject = new JSONObject();
            resultObject.put("errorCode",errorCode);
            resultObject.put("errorMsg",e);
            mJsCallback.invoke(resultObject);
            mJsCallback = null;
        }
    };

    @JSMethod(uiThread = true)
    public void exitVPhoneServer() {
        Log.e("devtest","调用  exitVPhoneServer");
        // Logout gives no callback to JavaScript.
        DMVPhoneModel.exit();
    }

    @JSMethod(uiThread = true)
    public void callAccount(String account, Integer callType, String deviceSN,String deviceName, JSCallback callback) {
        Log.e("callAccount",account);
        Log.e("callType",callType.toString());
        Log.e("account",deviceSN);
        Log.e("name",deviceName);
        // The returned int is an immediate status; the callback passed here answers the call's
        // later result.
        int result = DMVPhoneModel.callAccount(account, callType, WXEnvironment.getApplication(),deviceSN, new DMModelCallBack.DMCallback() {
            @Override
            public void setResult(int errorCode, DMException e) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("errorCode",errorCode);
                // Falls back to an empty string when no exception comes with the result.
                String errorMsg = "";
                if (e != null) {
                    errorMsg = e.getLocalizedMessage();
                }
                Log.e("呼叫结果","code:"+errorCode+", msg:"+errorMsg);
                resultObject.put("errorMsg",errorMsg);
                callback.invoke(resultObject);
            }
        });
        Log.e("设备呼叫操作结果",""+result);
        // 806: not logged in to the video server yet
        if (result == 806) {
            Log.e("没有登录音视频服务器，先登录",""+result);
            mResultObject = new JSONObject();
            mResultObject.put("errorCode",result);
            mResultObject.put("errorMsg","没有登录音视频服务器，先登录");
            callback.invoke(mResultObject);
            mResultObject = null;
        }
    }

    /*
     * 添加黑名单
     * */
    @JSMethod(uiThread = true)
    public void addAccountToBlackList(String account,Integer accountType,JSCallback jsCallback) {
        Log.e("加入黑名单列表",account);
        // The outcome is not checked, so JavaScript always receives errorCode 0 and "ok".
        DMVPhoneModel.addAccountToBlackList(WXEnvironment.getApplication(), account, accountType);
        mResultObject = new JSONObject();
        mResultObject.put("errorCode",0);
        mResultObject.put("errorMsg","ok");
        jsCallback.invoke(mResultObject);
        mResultObject = null;
    }


    /*
    * 移除黑名单列表
    * */
    @JSMethod(uiThread = true)
    public void removeAccountFromBlackList(String account,JSCallback jsCallback) {
        Log.e("移除黑名单列表",account);
        DMVPhoneModel.removeAccountFromBlackList(WXEnvironment.getApplication(),  account);
        mResultObject = new JSONObject();
        mResultObject.put("errorCode",0);
        mResultObject.put("errorMsg","ok");
        jsCallback.invoke(mResultObject);
        mResultObject = null;
    }

    @JSMethod(uiThread = true)
    public void getBlackList(JSCallback jsCallback) {
        // The list must not be null, because toString is called on it before it is returned under
        // "data".
        List<String> blackList = DMVPhoneModel.getBlackList(WXEnvironment.getApplication());
        Log.e("获取黑名单列表",blackList.toString());
        mResultObject = new JSONObject();
        mResultObject.put("errorCode",0);
        mResultObject.put("errorMsg","ok");
        mResultObject.put("data",blackList);
        jsCallback.invoke(mResultObject);
        mResultObject = null;
    }

    /**
     * Releases nothing, and any delay scheduled by pushMessage is left to run.
     */
    @Override
    public void destroy() {

    }
}
