// Stand-in for Weex's callback into JS: the host hands one in for each callback parameter.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
