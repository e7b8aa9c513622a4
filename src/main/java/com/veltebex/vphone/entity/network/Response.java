/*
 * Generic holder pairing the ret code and msg text with a list of T as data.
 */
package com.veltebex.vphone.entity.network;

import java.util.List;

public class Response<T> {
    public int ret;
    public String msg;
    public List<T> data;
}
