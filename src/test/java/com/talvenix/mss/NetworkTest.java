/*
 * Exercises the app's HTTP helpers against the local Backend stub: a multipart file upload, a JSON
 * post, two asynchronous request helpers whose callbacks collect the reply bodies, and image
 * compression on a file that cannot be decoded. Each test registers a canned reply with Backend
 * before calling a helper. Where the request itself matters, the test takes the recorded request
 * back to check its headers and body.
 */
package com.talvenix.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvenix.mss.utils.NetworkUtils;
import com.talvenix.mss.utils.UrlConstants;
import com.talvenix.mss.utils.Utils;
import com.talvenix.mss.volleyUtils.VolleyAsyncHttpCallBack;
import com.talvenix.mss.volleyUtils.VolleyNetworkUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The network and image helpers the app's requests rest on, against the backend on this machine.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest extends AppTestCase {
    /**
     * The Robolectric application, handed to helpers that need a Context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void uploadFileSendsAClosedMultipartBodyAndReportsTheAnswer() throws Exception {
        String url = UrlConstants.MainUrl + "/upload";
        File file = File.createTempFile("claim", ".txt");
        Files.write(file.toPath(), "receipt".getBytes());
        // The reply is registered before the call so the upload finds an answer waiting at this
        // URL.
        Backend.answer(url, "ok");
        assertTrue(NetworkUtils.getInstance().uploadFile(url, file));
        RecordedRequest request = Backend.take(url);
        // Splitting on "boundary=" leaves everything after it at index 1, so a header without that
        // token throws here instead of failing an assertion.
        String boundary = request.getHeader("Content-Type").split("boundary=")[1];
        assertFalse(boundary.isEmpty());
        String body = request.getBody().readUtf8();
        // A closed body opens with the dash-dash boundary line and ends with the content, CRLF and
        // the closing boundary plus two dashes; for boundary B the tail must read
        // "receipt\r\n--B--\r\n".
        assertTrue(body, body.startsWith("--" + boundary + "\r\n") && body.endsWith("receipt\r\n--" + boundary + "--\r\n"));

        // The same URL now fails, and uploadFile must report false for the same file instead of
        // throwing.
        Backend.fail(url);
        assertFalse(NetworkUtils.getInstance().uploadFile(url, file));
    }

    @Test
    public void postJsonSaysItSendsJson() throws Exception {
        String url = UrlConstants.MainUrl + "/json";
        Backend.answer(url, "{}");
        // The response is closed straight away because only the recorded request's header is
        // checked.
        NetworkUtils.getInstance().postJson(url, "{\"a\":1}").close();
        assertEquals("application/json; charset=utf-8", Backend.take(url).getHeader("Content-Type"));
    }

    @Test
    public void successWithoutDataReachesTheCaller() throws Exception {
        Backend.answer(UrlConstants.MainUrl + "/nodata", "{\"code\":\"00\"}");
        Backend.answer(UrlConstants.MainUrl + "/nodata?form", "{\"code\":\"00\"}");
        // Copy-on-write so the callbacks can add from another thread while the test reads the list
        // through await.
        List<String> answers = new CopyOnWriteArrayList<>();
        VolleyAsyncHttpCallBack callBack = new VolleyAsyncHttpCallBack() {
            @Override
            public void onSuccess(String url, String body) {
                answers.add(body);
            }

            @Override
            public void onFail(String url, String body) {
                answers.add("fail " + body);
            }
        };
        // One request goes through postByJSONObject and the other through post, each with its own
        // stubbed URL, so each reply arrives at the shared callback.
        new VolleyNetworkUtil(callBack, UrlConstants.MainUrl + "/nodata", null, new JSONObject(), 1, app).postByJSONObject();
        new VolleyNetworkUtil(callBack, UrlConstants.MainUrl + "/nodata?form", null, new JSONObject(), 1, app).post();
        // Blocks until two callbacks have run, whether they succeeded or failed.
        await("both answers", () -> answers.size() == 2);
        // A success code with no data field must reach onSuccess with an empty body on both paths;
        // a failure would show up as a "fail " entry.
        assertEquals(Arrays.asList("", ""), answers);
    }

    @Test
    public void uploadKeepsAFileThatIsNoImage() throws Exception {
        File text = File.createTempFile("note", ".jpg");
        Files.write(text.toPath(), "not an image".getBytes());
        // A file named .jpg whose bytes are not an image gets its own path back unchanged.
        assertEquals(text.getPath(), Utils.compressImageUpload(app, text.getPath()));
    }
}
