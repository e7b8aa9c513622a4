/*
 * JUnit rule that gives each test its own VPhoneServer and the URL to reach it, started before and
 * stopped after the test. Answers implements every callback type the SDK and plugin use and queues
 * what arrives, so a test reads answers in order and blocks until the next. APP_ID with APP_SECRET
 * is the login the server accepts in the tests.
 */
package com.ixnotia.vphoneplugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.taobao.weex.bridge.JSCallback;
import com.veltebex.vphone.entity.network.ApiCallback;
import com.veltebex.vphone.exception.DMException;
import com.veltebex.vphone.inter.DMModelCallBack;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.VPhoneServer;

/**
 * The platform stand-in, started in the test's JVM on a free port for each test.
 */
public class Platform extends ExternalResource {
    public static final String APP_ID = "demoapp";
    public static final String APP_SECRET = "demo-secret-7f3a";
    public VPhoneServer server;

    @Override
    protected void before() throws IOException {
        server = new VPhoneServer(0, "stubs/server/platform.txt");
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String url() {
        return "http://localhost:" + server.port();
    }

    /**
     * Collects the answers of the SDK's and the module's callbacks, in the order they come, each with
     * the thread that delivered it.
     */
    public static class Answers implements ApiCallback, JSCallback, DMModelCallBack.DMCallback {
        /**
         * Unbounded queue of value and delivering-thread pairs, filled from whichever thread a
         * callback runs on.
         */
        private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void onResult(org.json.JSONObject result) {
            queue.add(new Object[] {result, Thread.currentThread()});
        }

        @Override
        public void invoke(Object data) {
            queue.add(new Object[] {data, Thread.currentThread()});
        }

        @Override
        public void setResult(int errorCode, DMException e) {
            // Only the code is queued; the exception is dropped.
            queue.add(new Object[] {errorCode, Thread.currentThread()});
        }

        /** The next answer, once the module that delivered it is done with it (its thread has ended). */
        @SuppressWarnings("unchecked")
        public <T> T next() throws InterruptedException {
            Object[] answer = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            // An answer given on the test's own thread returns at once, since joining that thread
            // would stall for the full five seconds.
            if (answer[1] != Thread.currentThread()) {
                ((Thread) answer[1]).join(5000);
            }
            return (T) answer[0];
        }

        public void assertNoMore() throws InterruptedException {
            // A further answer within half a second fails the test.
            assertNull("a second answer", queue.poll(500, TimeUnit.MILLISECONDS));
        }
    }
}
