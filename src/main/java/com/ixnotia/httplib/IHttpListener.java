/*
 * EasyHttpClient's request thread calls exactly one of these when the exchange ends, never both.
 */
package com.ixnotia.httplib;

/**
 * Answer of one request: called once, with the parsed body or with the HTTP status (-1 when there
 * was no answer) and a message.
 */
public interface IHttpListener<T> {
    void onSuccess(T datas);

    void onFail(int errorCode, String error);
}
