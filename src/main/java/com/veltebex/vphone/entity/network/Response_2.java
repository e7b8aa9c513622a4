package com.veltebex.vphone.entity.network;

public class Response_2 {
    public int ret;
    public String msg;
}
