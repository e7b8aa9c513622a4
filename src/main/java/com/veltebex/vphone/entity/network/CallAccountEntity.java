/*
 * Plain holder of ret and msg plus a nested data object carrying voip_account.
 */
package com.veltebex.vphone.entity.network;

public class CallAccountEntity {
    public int ret;
    public String msg;
    public Data data;

    public static class Data {
        public String voip_account;
    }
}
