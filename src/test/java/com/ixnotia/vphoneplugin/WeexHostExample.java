package com.ixnotia.vphoneplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does a Weex host's part for VPhonePlugin: runs the JS-like calls of the file named by -Dcalls,
 * {"method": name, "args": [...]} or {"idle": ms}, and prints each callback's answer and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexHostExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        WXSDKEngine.initialize(app);
        VPhonePlugin.initDMVPhoneSDK(app);
        VPhonePlugin module = new VPhonePlugin();
        for (Object entry : JSON.parseArray(Files.readString(Path.of(System.getProperty("calls"))))) {
            JSONObject call = (JSONObject) entry;
            if (call.containsKey("idle")) {
                System.out.println("== idle " + call.getLongValue("idle") + " ms");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.getLongValue("idle")));
                continue;
            }
            String name = call.getString("method");
            JSONArray args = call.getJSONArray("args");
            Method method = jsMethod(name, args.size());
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            CountDownLatch answers = new CountDownLatch(types.length - args.size());
            List<Thread> deliverers = new CopyOnWriteArrayList<>();
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = (JSCallback) data -> {
                        System.out.println("<- " + name + ": " + JSON.toJSONString(data));
                        deliverers.add(Thread.currentThread());
                        answers.countDown();
                    };
                } else {
                    values[i] = args.getObject(next++, types[i]);
                }
            }
            System.out.println("== " + name + args);
            method.invoke(module, values);
            if (!answers.await(5, TimeUnit.SECONDS)) {
                System.out.println("<- " + name + ": no answer within 5 s");
            }
            // the module is done with an answer once the thread that delivered it has ended
            for (Thread deliverer : deliverers) {
                if (deliverer != Thread.currentThread()) {
                    deliverer.join(5000);
                }
            }
        }
    }

    private static Method jsMethod(String name, int argCount) {
        for (Method method : VPhonePlugin.class.getMethods()) {
            long callbacks = Arrays.stream(method.getParameterTypes()).filter(t -> t == JSCallback.class).count();
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterCount() - callbacks == argCount) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name + " with " + argCount + " arguments");
    }
}
