/*
 * Sends files and JSON to HTTP endpoints through one shared OkHttp client, plus one upload done by
 * hand over HttpURLConnection. uploadImage blocks and returns the response body as text, adding
 * business fields and a token read from the "cache" preferences. uploadImageAsnyc sends only the
 * file and hands the outcome to an OkHttp Callback. uploadFile writes a multipart body itself and
 * reports success as a boolean, and postJson returns the raw Response. The blocking calls must not
 * run on Android's main thread, where network access throws.
 */
package com.talvenix.mss.utils;

import com.talvenix.mss.activity.MainApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络工具类
 */
public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getName();

    /**
     * Created eagerly when the class loads, so getInstance only builds a new one if this public
     * field has been set to null.
     */
    public static NetworkUtils instance = new NetworkUtils();
    /**
     * Static but assigned in the constructor, so each new instance replaces the client used by
     * every method.
     */
    private static OkHttpClient okHttpClient;
    private String url = "";

    private NetworkUtils() {
        okHttpClient = new OkHttpClient();
    }

    public static NetworkUtils getInstance() {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null)
                    instance = new NetworkUtils();
            }
        }
        return instance;
    }

    /**
     * Returns the response body on success and an empty string when the request fails. When
     * filepath or urlstr is blank, or the file does not exist, it returns the urlstr argument
     * itself.
     */
    public String uploadImage(String urlstr, String filepath,String businessNo, String docType, String businessType) {

        String result = "";
        if (StringUtils.isEmpty(filepath)) {
            return urlstr;
        }
        if (StringUtils.isEmpty(urlstr)) {
            return urlstr;
        }

        File file = new File(filepath);
        if (!file.exists())
            return urlstr;

        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("businessNo", businessNo)
                .addFormDataPart("docType",docType)
                .addFormDataPart("businessType",businessType).build();
        SPUtil spUtil = new SPUtil(MainApplication.getMyApplicationContext(),"cache");
        // An empty token is sent when none has been stored.
        String authorization = spUtil.getString("token","");
        Request request = new Request.Builder().url(urlstr).post(requestBody).addHeader("connection", "Keep-Alive").addHeader("token",authorization).addHeader("appType","11").build();
        if (okHttpClient != null) {
            try {
                // execute() blocks until the response arrives, and string() reads the whole body
                // into memory.
                return okHttpClient.newCall(request).execute().body().string();
            } catch (IOException e) {
            }
        }
        return result;
    }

    public void uploadImageAsnyc(String urlstr, String filepath, Callback callback) {

        // Blank arguments or a missing file return before anything is enqueued, so the callback is
        // never called in those cases.
        if (StringUtils.isEmpty(filepath)) {
            return;
        }
        if (StringUtils.isEmpty(urlstr)) {
            return;
        }

        File file = new File(filepath);
        if (!file.exists())
            return;

        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file)).build();

        // No token header is added here, unlike uploadImage.
        Request request = new Request.Builder().url(urlstr).post(requestBody).addHeader("connection", "Keep-Alive").build();
        if (okHttpClient != null) {
            // enqueue runs the call on OkHttp's worker threads and reports through the callback's
            // onResponse or onFailure.
            okHttpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * 上传文件
     *
     * @param urlstr
     * @param file
     */
    public boolean uploadFile(String urlstr, File file) {

        // Nothing is sent when file is null; true only when the server answers 200.
        try {
            URL url = new URL(urlstr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connection attempt gives up after 5000 ms; no read timeout is set here.
            conn.setConnectTimeout(5 * 1000);
            conn.setDoOutput(true);//允许输出数据
            conn.setDoInput(true);
            conn.setUseCaches(false);//上传数据       不允许缓存
            conn.setRequestMethod("POST");

            conn.addRequestProperty("connection", "keep-alive");
            // A random UUID serves as the boundary, so it is very unlikely to appear inside the
            // file bytes.
            String BOUNDARY = UUID.randomUUID().toString();
            conn.addRequestProperty("Content-Type", "multipart/form-data;" +
                    "boundary=" + BOUNDARY);
            if (file != null) {
                OutputStream outputStream = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(outputStream);

                // Part header: the boundary line, a Content-Disposition naming the field "file"
                // and the file's name, the content type, then a blank line before the data.
                StringBuffer sb = new StringBuffer();

                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; " +
                        "name=\"file\"; filename=\"" + file.getName() + "\"" + "\r\n");
                sb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
                sb.append("\r\n");

                // getBytes() uses the platform default charset, which on Android is UTF-8.
                dos.write(sb.toString().getBytes());
                InputStream aInput = new FileInputStream(file);
                int len = 0;
                byte[] bufferOut = new byte[1024];
                // Copies the file in 1 KB chunks; len is the count actually read, so the last
                // short chunk is written without padding.
                while ((len = aInput.read(bufferOut)) != -1) {
                    dos.write(bufferOut, 0, len);
                }

                aInput.close();

                dos.write("\r\n".getBytes());
                // The closing boundary carries a trailing "--" to end the multipart body.
                dos.write(("--" + BOUNDARY + "--\r\n").getBytes());
                dos.flush();
                // getResponseCode sends the request if it has not been sent yet and waits for the
                // status line.
                int code = conn.getResponseCode();
                return code == HttpURLConnection.HTTP_OK;
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns null for a blank url or an IOException. Otherwise it returns the Response whatever
     * its status, and the caller must close its body.
     */
    public Response postJson(String url, String json) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder().url(url).post(RequestBody.create(mediaType, json)).addHeader("connection", "Keep-Alive").build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            return response;
        } catch (IOException e) {
            return null;
        }
    }

}
