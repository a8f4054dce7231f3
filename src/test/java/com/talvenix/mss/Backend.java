/*
 * Runs one MockWebServer for the whole test JVM and answers each request from a map keyed by path
 * plus query, queuing every request it receives for take to read. Each call to start resets both
 * the answers and the queue, but only the first call creates the server and publishes its address
 * in mss.main.url. Tests register answers with answer, answerDes or fail before the app sends,
 * then use take to block until a request for a given URL arrives.
 */
package com.talvenix.mss;

import com.talvenix.mss.utils.DESUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app's backend on this machine: UrlConstants points at it through mss.main.url, so start()
 * must run before UrlConstants is first used. Answers are set per URL path; others get 404.
 */
public final class Backend {
    private static MockWebServer server;
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private static final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    public static synchronized void start() throws IOException {
        answers.clear();
        requests.clear();
        // Later calls keep the same server and port, so the address already published in
        // mss.main.url stays valid.
        if (server != null) {
            return;
        }
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The request is queued before the answer is looked up, so take also sees requests
                // that got a 404.
                requests.add(request);
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("mss.main.url", "http://127.0.0.1:" + server.getPort());
    }

    public static void answer(String url, String body) {
        answers.put(path(url), new MockResponse().setBody(body));
    }

    public static void answer(String url, byte[] body) {
        answers.put(path(url), new MockResponse().setBody(new Buffer().write(body)));
    }

    /**
     * Answers as the server answers postDesDecode: the JSON envelope DES-encrypted.
     */
    public static void answerDes(String url, String json) throws Exception {
        answer(url, DESUtil.encrypt(json, "CHANGEME"));
    }

    public static void fail(String url) {
        answers.put(path(url), new MockResponse().setResponseCode(500));
    }

    /**
     * The next request the server received for url, skipping others; null after 5 s.
     */
    public static RecordedRequest take(String url) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        RecordedRequest request;
        // Requests for other paths are removed from the queue and are lost to later take calls.
        // The Math.max keeps the wait positive once the 5 s have passed, so the loop ends as soon
        // as the queue stays empty for 1 ms.
        while ((request = requests.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (request.getPath().equals(path(url))) {
                return request;
            }
        }
        return null;
    }

    private static String path(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        return httpUrl.encodedPath() + (httpUrl.encodedQuery() == null ? "" : "?" + httpUrl.encodedQuery());
    }
}
