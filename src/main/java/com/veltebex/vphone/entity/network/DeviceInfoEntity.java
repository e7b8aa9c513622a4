/*
 * Plain holder of ret and msg plus a nested data object with dev_sn and name.
 */
package com.veltebex.vphone.entity.network;

public class DeviceInfoEntity {
    public int ret;
    public String msg;
    public Data data;

    public static class Data {
        public String dev_sn;
        public String name;
    }
}
