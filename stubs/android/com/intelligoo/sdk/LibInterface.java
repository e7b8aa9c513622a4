// Stand-in for the Bluetooth door SDK's callback types (a device's SDK, not available here).
package com.intelligoo.sdk;

import android.os.Bundle;

public interface LibInterface {
    interface ManagerCallback {
        void setResult(int code, Bundle result);
    }
}
