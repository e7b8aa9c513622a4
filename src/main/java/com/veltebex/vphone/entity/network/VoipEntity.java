/*
 * Flat holder: ret and msg with voip_account and voip_pwd at top level, not nested.
 */
package com.veltebex.vphone.entity.network;

public class VoipEntity {
    public int ret;
    public String msg;
    public String voip_account;
    public String voip_pwd;
}
