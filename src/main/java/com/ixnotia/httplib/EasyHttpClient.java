/*
 * Runs each HTTP exchange on a new thread and parses the JSON answer into the caller's type with
 * one shared Gson. RequestBuilder gathers the options, request() starts the thread, and exchange
 * encodes params as a form, sends them in the query string or a POST body, checks the status and
 * parses the body. Every outcome, thrown exceptions included, ends in exactly one listener call on
 * that thread.
 */
package com.ixnotia.httplib;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP client: each request runs on its own thread and answers its listener there.
 */
public class EasyHttpClient {
    private static final Gson GSON = new Gson();

    public static class RequestBuilder<T> {
        private final String url;
        private final Type type;
        private final IHttpListener<T> listener;
        private HashMap<String, Object> params = new HashMap<>();
        private String requestMethod = "GET";
        /**
         * Milliseconds, applied to both the connect and the read timeout.
         */
        private int timeOut = 10 * 1000;

        public RequestBuilder(String url, Type type, IHttpListener<T> listener) {
            this.url = url;
            this.type = type;
            this.listener = listener;
        }

        public RequestBuilder<T> setParams(HashMap<String, Object> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder<T> setRequestMethod(String requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public RequestBuilder<T> setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public void request() {
            // Set every option before this call; the thread reads the builder's fields only when
            // it runs, and nothing joins or cancels it.
            new Thread(this::exchange, "EasyHttpClient").start();
        }

        private void exchange() {
            // Stays -1 when the failure comes before a status is read, such as a refused
            // connection, and onFail then reports that -1.
            int status = -1;
            T result = null;
            String error = null;
            try {
                String form = encodeForm(params);
                boolean post = "POST".equalsIgnoreCase(requestMethod);
                // E.g. a GET with {q=a b} turns /x into /x?q=a+b and /x?p=1 into /x?p=1&q=a+b; a
                // POST or an empty form keeps the url as given.
                String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setRequestMethod(requestMethod);
                connection.setConnectTimeout(timeOut);
                connection.setReadTimeout(timeOut);
                // Here the form goes in the body instead, and it must be written before
                // getResponseCode starts reading the answer.
                if (post) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                // Any status outside 200–299 fails without reading a body: 404 gives 404 / 100 =
                // 4, and the error reads HTTP 404 plus the reason phrase.
                if (status / 100 != 2) {
                    error = "HTTP " + status + " " + connection.getResponseMessage();
                } else {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        in.transferTo(body);
                        // A body that does not parse into type throws here, and onFail then gets
                        // the 2xx status with the exception text.
                        result = GSON.fromJson(body.toString(StandardCharsets.UTF_8), type);
                    }
                }
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            if (error != null) {
                listener.onFail(status, error);
            } else {
                listener.onSuccess(result);
            }
        }

        /**
         * Pairs are joined with & in the map's iteration order; URLEncoder turns a space into +,
         * and String.valueOf turns a null value into the text null.
         */
        private static String encodeForm(Map<String, Object> params) throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            return sb.toString();
        }
    }
}
