/*
 * Holder whose status field is code rather than ret, with voip_account, voip_pwd and access_token
 * nested under data.
 */
package com.veltebex.vphone.entity.network;

public class VoipEntityV2 {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String voip_account;
        public String voip_pwd;
        public String access_token;
    }
}
