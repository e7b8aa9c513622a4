/*
 * Provides the client's calls to an intercom/VoIP platform: login, looking up the account to call,
 * device lookup by SIP extension, remote door opening, push-token and brand upload, event
 * reporting and a white-user query. Each low-level method puts its arguments in a map, takes the
 * endpoint URL from ServerConfig and sends it through EasyHttpClient, with a Gson TypeToken naming
 * the entity to parse. The *WithCallback methods choose between an older endpoint (snake_case form
 * parameters) and a newer one (camelCase query string) depending on whether a password or access
 * token was given. They flatten the parsed entity into a JSONObject with at least "ret" and "msg"
 * and hand it to an ApiCallback. On the newer endpoints a ret of 99999 triggers
 * refreshAccessToken, which logs in again with credentials kept in SpUtils, stores a fresh
 * "dm_access_token" and lets the handler repeat the same request.
 */
package com.veltebex.vphone.http;

import android.text.TextUtils;
import android.util.Log;

import com.veltebex.vphone.entity.network.ApiCallback;
import com.veltebex.vphone.entity.network.CallAccountEntity;
import com.veltebex.vphone.entity.network.DeviceInfoEntity;
import com.veltebex.vphone.entity.network.RemoteEntity;
import com.veltebex.vphone.entity.network.RemoteEntityV2;
import com.veltebex.vphone.entity.network.Response;
import com.veltebex.vphone.entity.network.ResponseV2;
import com.veltebex.vphone.entity.network.VoipEntity;
import com.veltebex.vphone.entity.network.VoipEntityV2;
import com.veltebex.vphone.entity.network.WhiteUserEntity;
import com.veltebex.vphone.inter.ServerConfig;
import com.google.gson.reflect.TypeToken;
import com.ixnotia.httplib.EasyHttpClient;
import com.ixnotia.httplib.IHttpListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: HTTP请求帮助类
 */
public class HttpHelper {
    /**
     * @Description:通过账号密码登录平台
     * @param account
     * @param password
     * @param account_type
     */
    public static void loginVoip(String account, String password, int account_type,IHttpListener<VoipEntity> listener) {
        // Older login: account, password and account_type go as form parameters through setParams,
        // not in the URL as the newer methods do, and the reply is parsed as a VoipEntity.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("account_type",account_type);
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getLoginVoipUrl());
        // The anonymous TypeToken subclass records the full target type, so the client can turn
        // the response body into a VoipEntity for the listener.
        Type type = new TypeToken<VoipEntity>() {
        }.getType();

        // The builder takes the URL, the target type and the listener; the parsed VoipEntity or a
        // failure comes back through that listener's onSuccess or onFail.
        new EasyHttpClient.RequestBuilder<VoipEntity>(ServerConfig.getInstance().getLoginVoipUrl(), type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }

    /**
     * SDK 调用此接口进行回调
     * @param account
     * @param password
     * @param app_id
     * @param app_secret
     * @param account_type
     * @param callback
     */
    public static void loginVoipWithCallback(String account, String password, String app_id, String app_secret, int account_type,ApiCallback callback){
        // A null or empty password selects the app-credential login (loginWithApp). Any non-empty
        // password uses the older account/password login.
        if(null==password || (TextUtils.isEmpty(password))){
            //密码为空，用appId和appSecret登录
            loginWithApp(account,app_id,app_secret,account_type,new IHttpListener<VoipEntityV2>() {
                @Override
                public void onSuccess(VoipEntityV2 datas) {
                    handleVoipV2(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    // Every transport failure is reported the same way, as ret 4 with a fixed
                    // message; errorCode and error are not passed on to the callback.
                    notifyNetworkError(callback);
                }

                private void handleVoipV2(VoipEntityV2 datas){
                    // If the body parsed to null, this object stays empty and is still delivered
                    // below, so the callback always gets a reply on this path.
                    JSONObject jsonObject = new JSONObject();
                    if(datas!=null){

                        try {
                            // The newer entity carries its status in "code", but it is written
                            // under the same "ret" key that the older path uses, so callers read
                            // one key for both logins.
                            jsonObject.put("ret",datas.code);
                            Log.e("devtest","登陆获取到的信息："+datas.toString());
                            jsonObject.put("msg",datas.msg);
                            // The VoIP credentials and access_token are added only when the reply
                            // has a data section. For example, a refused login yields only ret and
                            // msg.
                            if(datas.data!=null){
                                jsonObject.put("voip_account",datas.data.voip_account);
                                jsonObject.put("voip_pwd",datas.data.voip_pwd);
                                jsonObject.put("access_token",datas.data.access_token);
                            }
                        } catch (Exception e) {
                            // A JSONException is only printed; any keys put before it remain, and
                            // the partly filled object is still delivered.
                            e.printStackTrace();
                        }
                    }

                    deliverResult(callback,jsonObject);

                }
            });
        }else{
            //走旧的方式
            loginVoip(account,password,account_type,new IHttpListener<VoipEntity>() {
                @Override
                public void onSuccess(VoipEntity datas) {
                    handleVoip(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleVoip(VoipEntity datas){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The older entity keeps ret, msg and the credentials at top level, so the
                        // fields map one to one with no data section to check.
                        jsonObject.put("ret",datas.ret);
                        jsonObject.put("msg",datas.msg);
                        jsonObject.put("voip_account",datas.voip_account);
                        jsonObject.put("voip_pwd",datas.voip_pwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deliverResult(callback,jsonObject);
                }
            });
        }
    }

    /**
     * 发起呼叫，通过标识获取被叫账号,SDK 调用此接口进行回调
     * @param external_user_id 用户属性标识
     * @param access_token 授权Token
     * @param account_type 账户类型
     * @param callback
     */
    public static void dialCall(String external_user_id, String access_token, int account_type,ApiCallback callback){
        // Without an access token, the called party is looked up with the older account-based
        // query. With a token, the newer queryCallAccount is used, which can refresh an expired
        // token.
        if(null==access_token || (TextUtils.isEmpty(access_token))){
            //没有token，走旧的方法获取被叫账号
            fetchVoipByAccount(external_user_id, account_type, new IHttpListener<VoipEntity>() {
                @Override
                public void onSuccess(VoipEntity datas) {
                    handleVoip(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleVoip(VoipEntity datas){
                    JSONObject jsonObject = new JSONObject();
                    if(datas!=null){
                        try {
                            // Only ret, voip_account and msg are passed on from the older lookup;
                            // a null body gives an empty object.
                            jsonObject.put("ret",datas.ret);
                            jsonObject.put("voip_account",datas.voip_account);
                            jsonObject.put("msg",datas.msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    deliverResult(callback,jsonObject);
                }
            });
        }else{
            // Newer lookup. Its handler passes itself back in as the listener when it retries, so
            // a retried reply is handled by this same code.
            queryCallAccount(external_user_id, access_token, account_type, new IHttpListener<CallAccountEntity>() {
                @Override
                public void onSuccess(CallAccountEntity datas) {
                    handleCallAccount(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleCallAccount(CallAccountEntity datas){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if(null != datas){
                            int ret = datas.ret;
                            // Status 99999 starts a token refresh instead of reporting a result;
                            // the lookup is then sent again with the refreshed token.
                            if(ret ==99999){
                                //token 过期了，需要先登陆，获取一个新的。
                                IHttpListener<CallAccountEntity> listener = this;
                                // refreshAccessToken replies with 0 after it has stored a new
                                // token, or with 806 or 4 when it cannot get one.
                                refreshAccessToken(new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        // The new token is read back from SpUtils rather than
                                        // taken from the method parameter, because the parameter
                                        // still holds the expired token.
                                        if(code ==0){
                                            //重新调用一下之前的逻辑
                                            String access_token = SpUtils.getString("dm_access_token", AppContext.getContext());
                                            // The same external_user_id and account_type are
                                            // reused, and this listener is passed again, so the
                                            // second reply goes through handleCallAccount too.
                                            queryCallAccount(external_user_id,access_token,account_type,listener);
                                        }else{
                                            //错误了，我也没有办法啊
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                // A failed refresh is reported with
                                                // refreshAccessToken's own code and message, e.g.
                                                // ret 806 with "Need to re-login".
                                                jsonObject.put("ret",code);
                                                jsonObject.put("msg",msg);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            deliverResult(callback,jsonObject);
                                        }
                                    }
                                });
                                // Returning here skips the deliverResult at the end of the method,
                                // so the callback is not sent an empty object while the refresh is
                                // still pending.
                                return;

                            }else{
                                //不是token的问题了。应该是被叫账号出问题
                                jsonObject.put("msg",datas.msg);
                                // Any status other than 99999, success included, is passed through
                                // with its message; voip_account is added only when the reply has
                                // data.
                                jsonObject.put("ret",ret);
                                if(null != datas.data){
                                    jsonObject.put("voip_account",datas.data.voip_account);
                                }
                            }

                        }
                        Log.e("devtest","呼叫获取到的信息："+jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    deliverResult(callback,jsonObject);
                }
            });
        }
    }

    /**
     * 通过标识获取被叫账号
     * @param account
     * @param access_token
     * @param account_type
     * @param listener
     */
    public static void queryCallAccount(String account, String access_token, int account_type,IHttpListener<CallAccountEntity> listener){
        // Newer endpoint: camelCase keys that travel in the query string built by buildQuery.
        HashMap<String,Object> params = new HashMap<>();
        params.put("account",account);
        params.put("accessToken",access_token);
        params.put("accountType",account_type);
        // Gives, for example, base + "?account=u1&accessToken=t&accountType=2&"; key order follows
        // HashMap iteration.
        String uri = ServerConfig.getInstance().getCallAccountUrl() + buildQuery(params);
        // The map is emptied after its values have been encoded into the URL, so the builder is
        // handed no form parameters and the values are sent only in the query string.
        params.clear();
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getCallAccountUrl());
        Type type = new TypeToken<CallAccountEntity>() {
        }.getType();
        new EasyHttpClient.RequestBuilder<CallAccountEntity>(uri, type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }

    /**
     * 接口v2根据SIP分机获取设备信息,v2版用accessToken来校验
     * @param accessToken 授权Token
     * @param accSipVoipAccount sip分机号
     * @param listener
     */
    public static void queryDeviceInfo(String accessToken, String accSipVoipAccount, IHttpListener<DeviceInfoEntity> listener) {
        // Sends the access token and SIP extension in the query string and parses the reply as a
        // DeviceInfoEntity.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken",accessToken);
        params.put("accSipVoipAccount",accSipVoipAccount);

        String uri = ServerConfig.getInstance().getDeviceInfoUrl() + buildQuery(params);
        params.clear();
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getDeviceInfoUrl());
        Type type = new TypeToken<DeviceInfoEntity>() {
        }.getType();
        new EasyHttpClient.RequestBuilder<DeviceInfoEntity>(uri, type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }

    /**
     * 根据sip分机获取设备信息
     * @param access_token
     * @param accSipVoipAccount
     * @param callback
     */
    public static void queryDeviceInfoWithCallback(String access_token,String accSipVoipAccount,ApiCallback callback){
        // Unlike the other callback methods, this one has no older fallback: it always uses the
        // token-based query, whatever access_token holds.
        queryDeviceInfo(access_token, accSipVoipAccount, new IHttpListener<DeviceInfoEntity>() {
            @Override
            public void onSuccess(DeviceInfoEntity datas) {
                handleDeviceInfo(datas);
            }

            @Override
            public void onFail(int errorCode, String error) {
                notifyNetworkError(callback);
            }

            private void handleDeviceInfo(DeviceInfoEntity datas){
                JSONObject jsonObject = new JSONObject();
                if(datas!=null){
                    try {
                        int ret = datas.ret;
                        // On status 99999 the token is refreshed and the device query is sent
                        // again with the stored token and the same accSipVoipAccount.
                        if(ret ==99999){
                            //token 过期了，需要先登陆，获取一个新的。
                            IHttpListener<DeviceInfoEntity> listener = this;
                            refreshAccessToken(new ResultCallback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    if(code ==0){
                                        //重新调用一下之前的逻辑
                                        String access_token = SpUtils.getString("dm_access_token", AppContext.getContext());
                                        // The listener captured from this handler is reused, so
                                        // the retried reply is handled by handleDeviceInfo in the
                                        // same way.
                                        queryDeviceInfo(access_token,accSipVoipAccount,listener);
                                    }else{
                                        //错误了，我也没有办法啊
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("ret",code);
                                            jsonObject.put("msg",msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        deliverResult(callback,jsonObject);
                                    }
                                }
                            });
                            // Returning skips the deliverResult below; the result comes from the
                            // retried query or from the refresh failure branch.
                            return;

                        }else{
                            //不是token的问题了。应该是被叫账号出问题
                            jsonObject.put("ret",ret);
                            jsonObject.put("msg",datas.msg);
                            if(null!=datas.data){
                                // The device's "name" field is sent to callers under the key
                                // "dev_name", next to dev_sn.
                                jsonObject.put("dev_sn",datas.data.dev_sn);
                                jsonObject.put("dev_name",datas.data.name);
                            }
                        }

                        Log.e("devtest","根据sip获取到的设备信息："+jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    deliverResult(callback,jsonObject);
                }
            }
        });
    }

    /**
     * 请求开门，是否成功通过回调的方法回调出去
     * @param access_token 授权Token
     * @param dev_sn 指定设备的序列号
     * @param delay 远程认证有效时间
     * @param appAccount App用户账号
     * @param accSipVoipAccount  SIP分机账号
     * @param callback
     */
    public static void openDoorWithCallback(String access_token,String dev_sn,int delay,
                                            String appAccount, String accSipVoipAccount, ApiCallback callback){
        // An empty or null token selects the older requestRemote endpoint. Otherwise openDoor is
        // used, which can refresh the token and try again.
        if(null==access_token || (TextUtils.isEmpty(access_token))){
            //走旧的方法调用
            requestRemote(dev_sn, delay, appAccount, accSipVoipAccount, new IHttpListener<RemoteEntity>() {

                @Override
                public void onSuccess(RemoteEntity datas) {
                    handleRemote(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleRemote(RemoteEntity datas){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The older door reply carries only ret and msg, which are copied
                        // unchanged.
                        jsonObject.put("ret",datas.ret);
                        jsonObject.put("msg",datas.msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deliverResult(callback,jsonObject);
                }

            });
        }else {
            //走新的方法调用
            openDoor(access_token,dev_sn,delay,appAccount,accSipVoipAccount,new IHttpListener<RemoteEntityV2>() {

                @Override
                public void onSuccess(RemoteEntityV2 datas) {
                    handleRemoteV2(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleRemoteV2(RemoteEntityV2 datas){
                    JSONObject jsonObject = new JSONObject();
                    if(datas!=null){
                        try {
                            int ret = datas.ret;
                            // Status 99999 means refresh the token and then repeat openDoor with
                            // the same device, delay and accounts.
                            if(ret ==99999){
                                //token 过期了，需要先登陆，获取一个新的。
                                IHttpListener<RemoteEntityV2> listener = this;
                                refreshAccessToken(new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        if(code ==0){
                                            //重新调用一下之前的逻辑
                                            String access_token = SpUtils.getString("dm_access_token", AppContext.getContext());
                                            // The fresh token comes from SpUtils, while dev_sn,
                                            // delay and both accounts are the values captured from
                                            // the first call.
                                            openDoor(access_token,dev_sn,delay,appAccount,accSipVoipAccount,listener);
                                        }else{
                                            //错误了，我也没有办法啊
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("ret",code);
                                                jsonObject.put("msg",msg);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            deliverResult(callback,jsonObject);
                                        }
                                    }
                                });
                                // Returning skips the deliverResult at the end; the callback will
                                // hear from the retry or from the refresh failure branch.
                                return;

                            }else{
                                //不是token的问题了。可能是其他错误
                                jsonObject.put("ret",ret);
                                jsonObject.put("msg",datas.msg);
                            }
                            Log.e("devtest","开门获取到的信息："+jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        deliverResult(callback,jsonObject);
                    }
                }

            });
        }
    }


    /**
     * 接口v2请求开门，访问校验使用accessToken
     * @param accessToken 授权Token
     * @param devSn 指定设备的序列号
     * @param delay 远程认证有效时间
     * @param appAccount App用户账号
     * @param accSipVoipAccount SIP分机账号
     * @param listener
     */
    public static void openDoor(String accessToken,String devSn,int delay,String appAccount, String accSipVoipAccount, IHttpListener<RemoteEntityV2> listener) {
        // Newer door-open request: all arguments go into the query string, with the token used for
        // authorisation.
        HashMap<String, Object> params = new HashMap<>();

        params.put("accessToken",accessToken);
        params.put("devSn",devSn);

        params.put("delay", delay);
        // Null accounts become empty strings. buildQuery uses String.valueOf, which would
        // otherwise put the literal text "null" into the URL.
        if (appAccount == null) {
            appAccount = "";
        }
        params.put("appAccount", appAccount);

        if (accSipVoipAccount == null) {
            accSipVoipAccount = "";
        }
        params.put("accSipVoipAccount", accSipVoipAccount);
        // Built before the map is cleared, so the encoded query already holds every value when the
        // map is emptied.
        String uri = ServerConfig.getInstance().getOpenDoorUrl() + buildQuery(params);
        params.clear();
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getOpenDoorUrl());
        Type type = new TypeToken<RemoteEntityV2>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<RemoteEntityV2>(uri, type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }

    /**
     * @Description: 通过appId和appSecret登录平台
     * @param account
     * @param app_id
     * @param app_secret
     * @param account_type
     */

    public static void loginWithApp(String account,String app_id,String app_secret,int account_type, IHttpListener<VoipEntityV2> listener) {
        // Login with app credentials: account, appId, appSecret and accountType go in the query
        // string. Its VoipEntityV2 reply supplies the access token used by the newer endpoints.
        HashMap<String, Object> params = new HashMap<>();

        params.put("account", account);
        params.put("appId", app_id);
        params.put("appSecret",app_secret);
        params.put("accountType",account_type);

        // Because the credentials are part of the URL, the map is cleared afterwards and the
        // request carries them only there.
        String uri = ServerConfig.getInstance().getLoginWithAppUrl() + buildQuery(params);
        params.clear();
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getLoginWithAppUrl());
        Type type = new TypeToken<VoipEntityV2>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<VoipEntityV2>(uri, type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }

    /**
     * @Description: 上传手机品牌
     * @param account_id
     * @param brand
     * @param voip_token
     */
    public static void uploadPhoneBrand(String account_id, String brand, String voip_token, IHttpListener<Response> listener) {
        // Older upload: account_id is sent as "account", voip_token as "token" and brand as
        // "brands", and "phone" is always "android".
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account_id);
        params.put("token", voip_token);
        params.put("brands", brand);
        params.put("phone", "android");
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getUploadBrandUrl());
        Type type = new TypeToken<Response>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<Response>(ServerConfig.getInstance().getUploadBrandUrl(), type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }

    /**
     * SDK 调用此接口进行回调
     * @param account
     * @param access_token
     * @param device_brand 设备品牌
     * @param push_token 推送token
     * @param callback
     */
    public static void uploadBrandWithCallback(String account,String access_token,String device_brand,String push_token,ApiCallback callback){
        // A null or empty access token selects the older brand upload. Otherwise registerPushToken
        // is used, which refreshes an expired token.
        if(null==access_token || (TextUtils.isEmpty(access_token))){
            // The argument order differs from this method's: device_brand fills uploadPhoneBrand's
            // brand and push_token fills its voip_token, so the push token is sent under "token".
            uploadPhoneBrand(account,device_brand,push_token,new IHttpListener<Response>() {
                @Override
                public void onSuccess(Response datas) {
                    handleResponse(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleResponse(Response datas){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret",datas.ret);
                        jsonObject.put("msg",datas.msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    deliverResult(callback,jsonObject);
                }
            });
        }else{
            // The argument order matches registerPushToken's (account, accessToken, deviceBrand,
            // pushToken), so each value goes to the parameter of the same meaning.
            registerPushToken(account,access_token,device_brand,push_token, new IHttpListener<ResponseV2>() {
                @Override
                public void onSuccess(ResponseV2 datas) {
                    handleResponseV2(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleResponseV2(ResponseV2 datas){
                    JSONObject jsonObject = new JSONObject();

                    if(datas!=null){
                        try {
                            int ret = datas.ret;
                            // Status 99999 causes a refresh, after which registerPushToken is sent
                            // again with the stored token and the same brand and push token.
                            if(ret ==99999){
                                //token 过期了，需要先登陆，获取一个新的。
                                IHttpListener<ResponseV2> listener = this;
                                refreshAccessToken(new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        if(code ==0){
                                            //重新调用一下之前的逻辑
                                            String access_token = SpUtils.getString("dm_access_token", AppContext.getContext());
                                            // The retry reuses this listener, so handleResponseV2
                                            // processes the second reply and delivers its result.
                                            registerPushToken(account,access_token,device_brand,push_token,listener);
                                        }else{
                                            //错误了，我也没有办法啊
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("ret",code);
                                                jsonObject.put("msg",msg);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            deliverResult(callback,jsonObject);
                                        }
                                    }
                                });
                                return;

                            }else{
                                //不是token的问题了。可能是其他错误
                                jsonObject.put("ret",ret);
                                jsonObject.put("msg",datas.msg);
                            }
                            Log.e("devtest","上传手机品牌信息获取到的信息："+jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        deliverResult(callback,jsonObject);
                    }
                }
            });
        }
    }

    /**
     * 接口v2上传设备信息和推送标识
     * @param account 账户
     * @param accessToken 授权Token
     * @param pushToken 推送标识
     * @param deviceBrand 设备厂商
     * @param listener
     */
    public static void registerPushToken(String account,String accessToken,String deviceBrand,String pushToken, IHttpListener<ResponseV2> listener) {
        // Newer push registration: account, token, push token and device brand go in the query
        // string. osType "android" and appType 1 are always added.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account",account);
        params.put("accessToken", accessToken);
        params.put("pushToken", pushToken);
        params.put("deviceBrand", deviceBrand);
        params.put("osType", "android");
        params.put("appType", 1);
        String uri = ServerConfig.getInstance().getRegisterPushUrl() + buildQuery(params);
        params.clear();
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getRegisterPushUrl());
        Type type = new TypeToken<ResponseV2>() {
        }.getType();

        // This is the only GET request in the file; every value is in the URL, which fits the
        // emptied parameter map.
        new EasyHttpClient.RequestBuilder<ResponseV2>(uri, type, listener)
                .setParams(params)
                .setRequestMethod("GET")
                .setTimeOut(10 * 1000)
                .request();
    }

    /**
     * 接口v2上传记录事件，访问校验使用accessToken
     * @param accessToken 授权Token
     * @param appAccount App账户
     * @param devSn 设备序列号
     * @param roomId 房间号，不是数字时传0
     * @param eventType 上传事件类型
     * @param listener
     */
    public static void reportEvent(String accessToken,String appAccount, String devSn, String roomId, int eventType, IHttpListener<RemoteEntityV2> listener) {
        // Newer event report: the token, device serial, app account, numeric room id and event
        // type go in the query string.
        HashMap<String, Object> params = new HashMap<>();

        params.put("accessToken", accessToken);
        // Null serial and account become empty strings, so the query gets an empty value rather
        // than the text "null".
        if (devSn == null) {
            devSn = "";
        }
        params.put("devSn", devSn);

        if (appAccount == null) {
            appAccount = "";
        }
        params.put("appAccount", appAccount);

        // The room id must be numeric: "0101" is sent as 101, while "A3" or null make parseInt
        // throw NumberFormatException and 0 is sent instead.
        try{
            params.put("roomId", Integer.parseInt(roomId));
        }catch (NumberFormatException e){
            params.put("roomId", 0);
        }
        params.put("eventType", eventType);
        String uri = ServerConfig.getInstance().getReportEventUrl() + buildQuery(params);
        params.clear();
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getReportEventUrl());
        Type type = new TypeToken<RemoteEntityV2>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<RemoteEntityV2>(uri, type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }


    /**
     * 上传记录事件
     * @param access_token
     * @param app_account
     * @param dev_sn
     * @param room_id
     * @param event_type
     * @param callback
     */
    public static void reportEventWithCallback(String access_token,String app_account,String dev_sn,String room_id,int event_type,ApiCallback callback){
        // An empty or null token selects the older reportRoomEvent. Otherwise reportEvent is used,
        // with token refresh.
        if(null==access_token || (TextUtils.isEmpty(access_token))){
            // The older report takes account first and has no token; room_id gets the same numeric
            // parsing as the newer one.
            reportRoomEvent(app_account,dev_sn,room_id,event_type, new IHttpListener<RemoteEntity>() {
                @Override
                public void onSuccess(RemoteEntity datas) {
                    handleRemote(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleRemote(RemoteEntity datas){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret",datas.ret);
                        jsonObject.put("msg",datas.msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deliverResult(callback,jsonObject);
                }
            });
        }else{
            // The raw room_id string is passed on and parsed inside reportEvent, so a retry parses
            // it again in the same way.
            reportEvent(access_token,app_account,dev_sn,room_id,event_type, new IHttpListener<RemoteEntityV2>() {

                @Override
                public void onSuccess(RemoteEntityV2 datas) {
                    handleRemoteV2(datas);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    notifyNetworkError(callback);
                }

                private void handleRemoteV2(RemoteEntityV2 datas){
                    JSONObject jsonObject = new JSONObject();
                    if(datas!=null){
                        try {
                            int ret = datas.ret;
                            // Status 99999 means refresh and then resend the event with all the
                            // original arguments.
                            if(ret ==99999){
                                //token 过期了，需要先登陆，获取一个新的。
                                IHttpListener<RemoteEntityV2> listener = this;
                                refreshAccessToken(new ResultCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        if(code ==0){
                                            //重新调用一下之前的逻辑
                                            String access_token = SpUtils.getString("dm_access_token", AppContext.getContext());
                                            // The event is sent again with the newly stored token
                                            // and the same listener, so its reply goes through
                                            // handleRemoteV2.
                                            reportEvent(access_token,app_account,dev_sn,room_id,event_type, listener);
                                        }else{
                                            //错误了，我也没有办法啊
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("ret",code);
                                                jsonObject.put("msg",msg);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            deliverResult(callback,jsonObject);
                                        }
                                    }
                                });
                                return;

                            }else{
                                //不是token的问题了。可能是其他错误
                                jsonObject.put("ret",ret);
                                jsonObject.put("msg",datas.msg);
                            }
                            Log.e("devtest","上传记录获取到的信息："+jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        deliverResult(callback,jsonObject);
                    }
                }

            });
        }
    }


    /**
     * 白名单查询，获取白名单用户列表
     * @param account 账户
     * @param password 密码
     * @param account_type 账号类型
     * @param listener
     */
    public static void queryWhiteUsers(String account,String password,int account_type, IHttpListener<Response<WhiteUserEntity>> listener) {
        // Older-style query: credentials are sent as form parameters, and the reply is a Response
        // wrapping WhiteUserEntity. No callback wrapper in this file calls it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account",account);
        params.put("password", password);
        params.put("account_type", account_type);

        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getWhiteUsersUrl());
        // A TypeToken is needed here because Response<WhiteUserEntity>.class cannot express the
        // type argument; the subclass keeps it for parsing.
        Type type = new TypeToken<Response<WhiteUserEntity>>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<Response<WhiteUserEntity>>(ServerConfig.getInstance().getWhiteUsersUrl(), type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }


    /**
     * @Description:请求远程开门
     * @param dev_sn
     * @param delay
     * @param app_account
     * @param voip_account
     */

    public static void requestRemote(String dev_sn, int delay, String app_account, String voip_account, IHttpListener<RemoteEntity> listener) {
        // Older door request: dev_sn, delay and the two accounts are sent as snake_case form
        // parameters, with no token.
        HashMap<String, Object> params = new HashMap<>();
        params.put("dev_sn", dev_sn);
        params.put("delay", delay);
        // Null accounts are replaced by "", so the parameter holds an empty string instead of a
        // null.
        app_account = app_account == null ? "" : app_account;
        params.put("app_account", app_account);
        voip_account = voip_account == null ? "" : voip_account;
        params.put("voip_account", voip_account);
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getRequestRemoteUrl());
        Type type = new TypeToken<RemoteEntity>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<RemoteEntity>(ServerConfig.getInstance().getRequestRemoteUrl(), type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();

    }

    /**
     * 通过账号获取voip账号
     * @param account 账号
     * @param account_type 账号类型
     * @param listener
     */
    public static void fetchVoipByAccount(String account, int account_type, IHttpListener<VoipEntity> listener) {
        // Older lookup of the VoIP account for an app account and type, sent as form parameters.
        // dialCall uses it when there is no token.
        HashMap<String,Object> params = new HashMap<>();
        params.put("account",account);
        params.put("account_type",account_type);
        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getFetchVoipUrl());
        Type type = new TypeToken<VoipEntity>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<VoipEntity>(ServerConfig.getInstance().getFetchVoipUrl(), type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }


    /**
     * 通过http-post方式上传记录事件
     * @param account 账号
     * @param device_sn 设备序列号
     * @param room_id 房间号，不是数字时传0
     * @param event_type 上传事件类型
     */
    public static void reportRoomEvent(String account,String device_sn,String room_id, int event_type,IHttpListener<RemoteEntity> listener){
        // Older event report: null serial or account becomes "" and a non-numeric room id becomes
        // 0 before the form parameters are sent.
        HashMap<String,Object> params = new HashMap<>();
        params.put("dev_sn",device_sn==null?"":device_sn);
        params.put("app_account",account==null?"":account);
        // Same rule as reportEvent: "12" is sent as 12, and anything parseInt rejects, null
        // included, is sent as 0.
        try {
            params.put("room_id",Integer.parseInt(room_id));
        } catch (NumberFormatException e) {
            params.put("room_id",0);
        }
        params.put("event_type",event_type);

        LogUtil.d("DMHttpHelper", "url:" + ServerConfig.getInstance().getReportRoomEventUrl());
        Type type = new TypeToken<RemoteEntity>() {
        }.getType();

        new EasyHttpClient.RequestBuilder<RemoteEntity>(ServerConfig.getInstance().getReportRoomEventUrl(), type, listener)
                .setParams(params)
                .setRequestMethod("POST")
                .setTimeOut(10 * 1000)
                .request();
    }


    /**
     * Builds the query string appended to an endpoint URL: "?" and then key=value& for each entry,
     * with keys and values URL-encoded.
     */
    private static String buildQuery(HashMap<String, Object> params) {
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        // The order of entries follows HashMap iteration and is not fixed. An empty map gives just
        // "?".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Values are turned into text with String.valueOf, so 2 becomes "2" and a null value
            // would become "null"; this is why callers swap nulls for "".
            sb.append(encodeQueryComponent(entry.getKey())).append("=")
                    .append(encodeQueryComponent(String.valueOf(entry.getValue())));
            // Each pair ends with "&", so the result always has a trailing separator, e.g. {a:"x
            // y"} gives "?a=x+y&".
            sb.append("&");
        }

        return sb.toString();
    }

    /**
     * Encodes with URLEncoder in form encoding, e.g. a space becomes "+" and "&" becomes "%26", so
     * values cannot break the query apart.
     */
    private static String encodeQueryComponent(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so the checked exception is wrapped in an
            // unchecked one rather than declared on every caller.
            throw new IllegalStateException(e);
        }
    }

    /**
     * token过期了，需要自己获取新的，再调用前面的方法
     * @param callback
     */
    private static void refreshAccessToken(ResultCallback callback){
        Log.e("devtest","accesstoken 过期，重新申请");
        // The saved app id, app secret, login account and account type are read from SpUtils; they
        // are needed to call loginWithApp again without the user.
        String app_id = SpUtils.getString("dm_appid", AppContext.getContext());
        String app_secret = SpUtils.getString("dm_appsecret", AppContext.getContext());
        String login_account = SpUtils.getString("dm_loginaccount", AppContext.getContext());
        int account_type = SpUtils.getInt("dm_login_account_type", AppContext.getContext());

        // All four saved values are required; an empty string, a null or an account type of zero
        // or below counts as missing.
        if(app_id==null || app_secret ==null || login_account ==null || app_id.length() ==0 || app_secret.length()==0 || login_account.length()==0 || account_type <=0){
            //没有保存过登录参数，需要重新登录
            if(null!=callback ){
                // Code 806 tells the retrying handler that an automatic refresh is not possible
                // and the user must log in again.
                callback.onResult(806,"Need to re-login");
            }
            return;
        }
        //用之前存储的参数重新登录
        loginWithApp(login_account, app_id, app_secret, account_type, new IHttpListener<VoipEntityV2>() {
            @Override
            public void onSuccess(VoipEntityV2 datas) {
                // A successful HTTP reply still has to contain full credentials before the refresh
                // counts as done.
                handleVoipV2(datas);
            }

            @Override
            public void onFail(int errorCode, String error) {
                // A transport failure during the refresh is reported as code 4, the same code
                // notifyNetworkError uses.
                callback.onResult(4,"Network connection error");
            }

            private void handleVoipV2(VoipEntityV2 datas){
                // A null body or a reply without data is treated like missing credentials and ends
                // in code 806.
                if(datas!=null && datas.data!=null){
                        Log.e("devtest","自动重新登陆获取到的信息："+datas.toString());
                        String voip_account = datas.data.voip_account;
                        String voip_pwd = datas.data.voip_pwd;
                        String access_token = datas.data.access_token;
                        //存储，方便下次使用
                        if(voip_account==null || (TextUtils.isEmpty(voip_account))
                        || voip_pwd ==null || (TextUtils.isEmpty(voip_pwd))
                        || access_token ==null || (TextUtils.isEmpty(access_token)) ){
                            if(null!=callback ){
                                callback.onResult(806,"Need to re-login");
                            }
                        }else{
                            //存储各种值
                            SpUtils.put("voip_account",voip_account,AppContext.getContext());
                            SpUtils.put("voip_pwd",voip_pwd,AppContext.getContext());
                            SpUtils.put("dm_access_token",access_token,AppContext.getContext());
                            if(null!=callback ){
                                // Code 0 is the only value that makes a handler resend its
                                // request, so it is sent only after all three values have been
                                // stored.
                                callback.onResult(0,"success");
                            }
                            //success 只用考虑accessToken是否成功获取到就行，调用的时候，系统会取用最新的。
                        }

                }else if(null!=callback ){
                    // The reply had no data section, so there is nothing to store and the caller
                    // is told to log in again.
                    callback.onResult(806,"Need to re-login");
                }
            }
        });

    }

    /**
     * Builds the standard transport-failure result, ret 4 with "Network connection error", which
     * every onFail sends to the caller.
     */
    private static void notifyNetworkError(ApiCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret",4);
            jsonObject.put("msg","Network connection error");
        } catch (Exception e) {
            e.printStackTrace();
        }
        deliverResult(callback,jsonObject);
    }

    /**
     * A null ApiCallback is allowed: the result is simply dropped, so fire-and-forget callers can
     * pass null.
     */
    private static void deliverResult(ApiCallback callback, JSONObject jsonObject){
        if(null!=callback){
            callback.onResult(jsonObject);
        }
    }

    /**
     * 自定义调用api后，返回的回调
     */
    interface ResultCallback{
        /**
         * Internal reply from refreshAccessToken: code 0 means a new token is stored, 806 means
         * re-login is needed and 4 means a network failure.
         */
        void onResult(int code,String msg);

    }
}
