/*
 * The same two fields as RemoteEntity, ret and msg, as a separate type.
 */
package com.veltebex.vphone.entity.network;

public class RemoteEntityV2 {
    public int ret;
    public String msg;
}
