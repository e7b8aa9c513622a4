package com.veltebex.vphone.entity.network;

public class RemoteEntity_2 {
    public int ret;
    public String msg;
}
