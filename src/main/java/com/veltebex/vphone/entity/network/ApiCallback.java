/*
 * Single-method callback, so callers can pass a lambda; Platform.Answers also implements it to
 * queue results.
 */
package com.veltebex.vphone.entity.network;

import org.json.JSONObject;

/**
 * The SDK's answer of one platform call, as JSON with at least "ret" and "msg".
 */
public interface ApiCallback {
    void onResult(JSONObject result);
}
