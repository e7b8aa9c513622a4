/*
 * Process-wide holder of the chosen ServerContainer; the field is volatile so request threads see
 * a server set on another thread, and ServerConfig reads it anew for every URL.
 */
package com.ixnotia.utils;

/**
 * Holds the platform server the app has chosen.
 */
public class ChangeServerUtil {
    private static final ChangeServerUtil INSTANCE = new ChangeServerUtil();
    private volatile ServerContainer appServer;

    public static ChangeServerUtil getInstance() {
        return INSTANCE;
    }

    public void setAppServer(ServerContainer appServer) {
        this.appServer = appServer;
    }

    public ServerContainer getAppServer() {
        return appServer;
    }
}
