/*
 * Holder of a single account field, with no ret or msg of its own.
 */
package com.veltebex.vphone.entity.network;

public class WhiteUserEntity {
    public String account;
}
