/*
 * Static slot filled by DMVPhoneModel.initConfig with the application context; reading it before
 * that yields null.
 */
package com.veltebex.vphone.http;

import android.content.Context;

/**
 * The application context the SDK was initialised with.
 */
public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
