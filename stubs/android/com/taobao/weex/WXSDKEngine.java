// Stand-in for the Weex SDK engine (not served by any registry): keeps the host's Application and
// gives modules their base class. Only the members this project calls.
package com.taobao.weex;

import android.app.Application;

public class WXSDKEngine {
    public static void initialize(Application application) {
        WXEnvironment.sApplication = application;
    }

    /** Base of a Weex module that the host destroys with its instance. */
    public abstract static class DestroyableModule {
        public abstract void destroy();
    }
}
