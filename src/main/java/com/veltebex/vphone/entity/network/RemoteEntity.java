/*
 * Plain holder of just the ret code and msg text, with no data part.
 */
package com.veltebex.vphone.entity.network;

public class RemoteEntity {
    public int ret;
    public String msg;
}
