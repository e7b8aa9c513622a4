/*
 * Holder of just ret and msg, the same shape as RemoteEntity.
 */
package com.veltebex.vphone.entity.network;

public class ResponseV2 {
    public int ret;
    public String msg;
}
