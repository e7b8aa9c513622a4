/*
 * Builds each platform call's URL fresh from ChangeServerUtil, so a server set or changed at any
 * time applies to the next URL asked for; the getters differ only in their v1 or v2 path.
 */
package com.veltebex.vphone.inter;

import com.ixnotia.utils.ChangeServerUtil;
import com.ixnotia.utils.ServerContainer;

/**
 * The platform's addresses: the app server's base address plus each call's path.
 */
public class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    private String url(String path) {
        ServerContainer server = ChangeServerUtil.getInstance().getAppServer();
        // With no server set the bare path comes back, e.g. /v1/voip/login; otherwise it is the
        // base address followed directly by the path, with no slash added or removed.
        return (server == null ? "" : server.getBaseUrl()) + path;
    }

    public String getLoginVoipUrl() {
        return url("/v1/voip/login");
    }

    public String getFetchVoipUrl() {
        return url("/v1/voip/fetch");
    }

    public String getRequestRemoteUrl() {
        return url("/v1/door/remote");
    }

    public String getUploadBrandUrl() {
        return url("/v1/push/brand");
    }

    public String getReportRoomEventUrl() {
        return url("/v1/event/report");
    }

    public String getWhiteUsersUrl() {
        return url("/v1/white/users");
    }

    public String getLoginWithAppUrl() {
        return url("/v2/app/login");
    }

    public String getCallAccountUrl() {
        return url("/v2/call/account");
    }

    public String getDeviceInfoUrl() {
        return url("/v2/device/info");
    }

    public String getOpenDoorUrl() {
        return url("/v2/door/open");
    }

    public String getRegisterPushUrl() {
        return url("/v2/push/register");
    }

    public String getReportEventUrl() {
        return url("/v2/event/report");
    }
}
