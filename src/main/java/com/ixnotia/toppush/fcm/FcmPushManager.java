/*
 * Reports whether Google Play services can be used and fetches a Firebase Cloud Messaging token,
 * which it hands to the shared token manager under the "google" channel. checkGooglePlay returns
 * its answer and also stores it in a static flag. registerToken turns on Firebase auto-init and
 * then asks for the instance ID asynchronously. Only a successful task with a non-empty token is
 * passed on. The listener is kept in a static field, so every instance shares it.
 */
package com.ixnotia.toppush.fcm;

import android.content.Context;
import android.util.Log;

import com.veltebex.vphone.inter.PushTokenManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnotia.toppush.core.PushListener;
import com.ixnotia.toppush.core.PushManager;

public class FcmPushManager implements PushManager {
    /**
     * Static, so the listener set through any instance replaces the one set through every other.
     */
    public static PushListener pushListener;
    /**
     * Stays false until checkGooglePlay runs with a non-null context; a null context leaves the
     * earlier value as it was.
     */
    public static boolean googlePlayAvailable = false;

    public static boolean checkGooglePlay(Context context) {
        boolean supported = false;
        String msg = "checkIsSupportGooglePlay  ";
        if (context == null) {
            msg += "context is null";
        } else {
            GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
            int result = googleApi.isGooglePlayServicesAvailable(context);
            Log.e("devtest","isGooglePlayServicesAvailable:"+result);
            boolean isSuccess = result == ConnectionResult.SUCCESS;
            boolean isUpdateRequired = result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
            // An install that needs a version update still counts as supported, so both of these
            // codes give true.
            if (isSuccess || isUpdateRequired) {
                supported = true;
            }
            googlePlayAvailable = supported;
            msg += ("isSupportGooglePlay:" + googlePlayAvailable);
        }
        Log.e("devtest", msg);
        return supported;
    }




    @Override
    public String getChannelName() {
        // registerToken uses the same "google" string as the channel key when it calls
        // updateToken.
        return "google";
    }

    @Override
    public void registerToken(Context context) {
        Log.e("devtest","FcmPushManager 获取token");
        // Auto-init is enabled before the instance ID is requested.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the exception is logged and no token is reported.
                        if (!task.isSuccessful()) {
                            Log.e("devtest", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get the token
                        String token = task.getResult().getToken();

                        // Log
                        Log.e("devtest", "获取到的token：" + token);
                        // A null or empty token never reaches updateToken.
                        if (null != token && token.length() > 0) {
                            PushTokenManager.getInstance().updateToken("google", token);
                        }
                    }
                });
    }

    @Override
    public void setAlias(Context context, String alias) {
    }

    @Override
    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    @Override
    public void onStop(Context context) {
    }
}
