/*
 * Builds Volley requests for one API call and routes each outcome to a VolleyAsyncHttpCallBack. A
 * constructor captures the URL, the form map, the JSON body or the file list, and the caller then
 * picks one send method. Each send method builds a request, attaches headers and queues it through
 * VolleyUtil.addMethod. The JSON, form and DES methods parse the reply with Gson into
 * GeneralDataBean: code "00" leads to onSuccess, and any other code or a transport error leads to
 * onFail. For transport errors, checkError shows a toast first. The send methods never change the
 * fields, so one object can send again with the same inputs.
 */
package com.talvenix.mss.volleyUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talvenix.mss.activity.MainApplication;
import com.talvenix.mss.base.GeneralDataBean;
import com.google.gson.Gson;
import com.talvenix.mss.utils.DESUtil;
import com.talvenix.mss.utils.MLog;
import com.talvenix.mss.utils.SPUtil;
import com.talvenix.mss.utils.Utils;
import com.talvenix.mss.vollley.MultipartRequest;
import com.talvenix.mss.vollley.StringUTFRequest;
import com.talvenix.mss.vollley.VolleyUtil;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bangcle.comapiprotect.CheckCodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class VolleyNetworkUtil {

    /**
     * Obtained from CheckCodeUtil.getInstance in every constructor; only the private decrypt
     * helper reads it.
     */
    private CheckCodeUtil codeUtil;
    private VolleyAsyncHttpCallBack mCallBack;
    /**
     * mJSONObject is the request body as text. It is null after the map-only constructor. After
     * the JSON constructor it holds the object's toString, or "" when the object was null or
     * empty. So the null branches in the log lines are reached only by objects built with the
     * first constructor.
     */
    private String mAction, mJSONObject;
    private Map<String, String> mMap;
    private List<File> files;
    /**
     * Passed straight to Volley as the HTTP method; it stays 0 with the file constructor, and
     * upLoadFile does not read it.
     */
    private int mMethod;
    private Context mContext;
    private static final char[] KEY_TYPES = {'F', 'S'};
    private Random random = new Random();

    /**
     * Used for post and for the JSON methods when there is no JSON body; mJSONObject and files are
     * left null.
     */
    public VolleyNetworkUtil(VolleyAsyncHttpCallBack callBack, String action, Map<String, String> map, int method, Context context) {
        codeUtil = CheckCodeUtil.getInstance(context);
        mContext = context;
        mCallBack = callBack;
        mAction = action;
        mMap = map;
        mMethod = method;
    }

    /**
     * Sets up only what upLoadFile reads; mMap, mMethod and mJSONObject keep their defaults of
     * null, 0 and null.
     */
    public VolleyNetworkUtil(VolleyAsyncHttpCallBack callBack, String action, List<File> files, Context context) {
        codeUtil = CheckCodeUtil.getInstance(context);
        mCallBack = callBack;
        mAction = action;
        this.files = files;
        mContext = context;
    }

    public VolleyNetworkUtil(VolleyAsyncHttpCallBack callBack, String action, Map<String, String> map, JSONObject jsonObject, int method, Context context) {
        codeUtil = CheckCodeUtil.getInstance(context);
        mCallBack = callBack;
        mAction = action;
        mMap = map;
        // Passing false makes encrypt return the plain JSON text, not ciphertext; postDesDecode
        // encrypts this text itself in getBody.
        mJSONObject = encrypt(jsonObject, false);
        mMethod = method;
        mContext = context;
    }


    /**
     * Sends mJSONObject as the body of a JsonObjectRequest. On code "00" the callback gets data's
     * toString, or "" when data is absent. Any other code sends the whole response text to onFail,
     * and a transport error sends "".
     */
    public void postByJSONObject() {
        if (mJSONObject != null) {
            MLog.print(mAction + "==" + mJSONObject.toString());
        } else {
            MLog.print(mAction);
        }

        JsonObjectRequest json = new JsonObjectRequest(mMethod, mAction, mJSONObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MLog.print("协议: " + response.toString());
                Gson gson = new Gson(); // 创建gson对象
                GeneralDataBean data = gson.fromJson(response.toString(), GeneralDataBean.class);

                if (TextUtils.equals(data.getCode(), "00")) {
                    mCallBack.onSuccess(mAction, data.getData() == null ? "" : data.getData().toString());
                } else {
                    mCallBack.onFail(mAction, response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.print("协议: " + error.getMessage());
                // The toast is shown before onFail, so the user sees a message whatever the
                // callback does.
                checkError(error);
                mCallBack.onFail(mAction, "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("appType", "11");
                header.put("deviceNo", Utils.getUniquePsuedoID());

                SPUtil spUtil = new SPUtil(mContext, "cache");
                String token = spUtil.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    header.put("token", token);
                }
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mMap;
            }
        };

        VolleyUtil.addMethod(json);
    }

    /**
     * Sends the same request as postByJSONObject, but on success it re-serializes data with Gson.
     * Callers therefore receive JSON text, which is the string "null" when data is absent, rather
     * than the object's toString. Errors are not logged here.
     */
    public void postByJSONObjectOpen() {
        if (mJSONObject != null) {
            MLog.print(mAction + "==" + mJSONObject.toString());
        } else {
            MLog.print(mAction);
        }

        JsonObjectRequest json = new JsonObjectRequest(mMethod, mAction, mJSONObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MLog.print(response.toString());
                Gson gson = new Gson(); // 创建gson对象
                GeneralDataBean data = gson.fromJson(response.toString(), GeneralDataBean.class);

                if (TextUtils.equals(data.getCode(), "00")) {
                    mCallBack.onSuccess(mAction, new Gson().toJson(data.getData()));
                } else {
                    mCallBack.onFail(mAction, response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkError(error);
                mCallBack.onFail(mAction, "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("appType", "11");
                header.put("deviceNo", Utils.getUniquePsuedoID());

                SPUtil spUtil = new SPUtil(mContext, "cache");
                String token = spUtil.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    header.put("token", token);
                }
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mMap;
            }
        };
        VolleyUtil.addMethod(json);
    }


    /**
     * Form post: getParams turns the map into url-encoded parameters. Unlike the JSON methods, it
     * sends no appType, deviceNo or token header. A non-"00" code gives onFail the raw response,
     * and a transport error gives it the VolleyError's toString instead of "".
     */
    public void post() {
        StringUTFRequest utfRequest = new StringUTFRequest(mMethod, mAction, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson(); // 创建gson对象
                GeneralDataBean data = gson.fromJson(response, GeneralDataBean.class);
                if (TextUtils.equals(data.getCode(), "00")) {
                    mCallBack.onSuccess(mAction, data.getData() == null ? "" : data.getData().toString());
                } else {
                    mCallBack.onFail(mAction, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkError(error);
                mCallBack.onFail(mAction, error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // The log is written here, when Volley asks for the parameters, rather than before the
            // request is queued.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (mMap != null) {
                    MLog.print(mAction + "==" + mMap.toString());
                } else {
                    MLog.print(mAction);
                }
                return mMap;
            }
        };
        VolleyUtil.addMethod(utfRequest);
    }

    /**
     * Sends a multipart request: an empty string part comes first, then one "file" part per input.
     * Each file part is the compressed copy whose path Utils.compressImageUpload returns for the
     * input. Success passes the raw response text without checking any code.
     */
    public void upLoadFile() {
        List<Part> partList = new ArrayList<Part>();
        // With an empty list nothing is queued and neither callback fires.
        if (files.size() > 0) {
            StringPart stringPart = null;
            try {
                stringPart = new StringPart("", "");
                partList.add(stringPart);
                for (int i = 0; i < files.size(); i++) {
                    File file = new File(Utils.compressImageUpload(mContext, files.get(i).getAbsolutePath()));
                    FilePart filePart = new FilePart("file", file);
                    partList.add(filePart);
                }
            } catch (FileNotFoundException e) {
                mCallBack.onFail(mAction, e.toString());
                return;
            }
            MultipartRequest request = new MultipartRequest(mAction, partList.toArray(new Part[partList.size()]),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            mCallBack.onSuccess(mAction, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    checkError(volleyError);
                    mCallBack.onFail(mAction, volleyError.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }
            };

            // Caching is turned off, so every upload goes to the server rather than being answered
            // from a cached response.
            request.setShouldCache(false);
            VolleyUtil.addMethod(request);
        }
    }

    /**
     * Shows one short toast per Volley error class, using the application context rather than
     * mContext. NoConnectionError is a NetworkError subclass, so it gets the network message. A
     * null error, or a type matched by none of the four branches such as AuthFailureError, shows
     * nothing. Callers still call onFail themselves afterwards.
     */
    public void checkError(VolleyError volleyError) {
        if (volleyError != null) {
            if (volleyError instanceof TimeoutError) {
                Toast.makeText(MainApplication.getMyApplicationContext(), "网络请求超时，请重试！", Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof ServerError) {
                Toast.makeText(MainApplication.getMyApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof NetworkError) {
                Toast.makeText(MainApplication.getMyApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof ParseError) {
                Toast.makeText(MainApplication.getMyApplicationContext(), "数据格式错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Works like postByJSONObject, except that onSuccess receives the entire response JSON rather
     * than only data, so the caller parses the envelope itself.
     */
    public void postByJSONObject2() {
        if (mJSONObject != null) {
            MLog.print(mAction + "==" + mJSONObject);
        } else {
            MLog.print(mAction);
        }

        JsonObjectRequest json = new JsonObjectRequest(mMethod, mAction, mJSONObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MLog.print("成功：" + response.toString());
                Gson gson = new Gson(); // 创建gson对象
                GeneralDataBean generalDataBean = gson.fromJson(response.toString(), GeneralDataBean.class);
                if (TextUtils.equals(generalDataBean.getCode(), "00")) {
                    mCallBack.onSuccess(mAction, response.toString());
                } else {
                    mCallBack.onFail(mAction, response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.print("失败：" + error.getMessage());
                checkError(error);
                mCallBack.onFail(mAction, "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("appType", "11");
                header.put("deviceNo", Utils.getUniquePsuedoID());

                SPUtil spUtil = new SPUtil(mContext, "cache");
                String token = spUtil.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    header.put("token", token);
                }
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mMap;
            }
        };
        VolleyUtil.addMethod(json);
    }


    /**
     * Sends mJSONObject DES-encrypted as the body and expects a DES-encrypted reply. The decrypted
     * text is then handled like postByJSONObject: data's toString, or "", on code "00".
     */
    public void postDesDecode() {
        if (mJSONObject != null) {
            MLog.print(mAction + "==" + mJSONObject);
        } else {
            MLog.print(mAction);
        }

        StringUTFRequest json = new StringUTFRequest(mMethod, mAction, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The try covers both decryption and Gson parsing, so a bad reply of either kind
                // ends in onFail with "" instead of an exception escaping the listener.
                try {
                    String decrypt = DESUtil.decrypt(response, "CHANGEME");
                    MLog.print("登录接口成功返回：" + decrypt);
                    Gson gson = new Gson(); // 创建gson对象
                    GeneralDataBean generalDataBean = gson.fromJson(decrypt, GeneralDataBean.class);
                    if (TextUtils.equals(generalDataBean.getCode(), "00")) {
                        if (generalDataBean.getData() != null) {
                            mCallBack.onSuccess(mAction, generalDataBean.getData().toString());
                        } else {
                            mCallBack.onSuccess(mAction, "");
                        }
                    } else {
                        // On a non-"00" code the callback gets the decrypted text, not the
                        // ciphertext the server sent.
                        mCallBack.onFail(mAction, decrypt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallBack.onFail(mAction, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.print("登录接口失败返回：" + error.getMessage());
                checkError(error);
                mCallBack.onFail(mAction, "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("appType", "11");
                header.put("deviceNo", Utils.getUniquePsuedoID());

                SPUtil spUtil = new SPUtil(mContext, "cache");
                String token = spUtil.getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    header.put("token", token);
                }
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String encrypt = DESUtil.encrypt(mJSONObject, "CHANGEME");
                    MLog.print("加密前: " + mJSONObject);
                    MLog.print("加密后: " + encrypt);
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    return encrypt.getBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.getBody();
            }
        };
        VolleyUtil.addMethod(json);
    }

    /**
     * Returns "" for a null object or empty JSON text. With isEncrypt true it returns the DES
     * ciphertext of the JSON text, or "" if encryption throws. With false it returns the plain
     * text, so an object holding a=1 yields {"a":1}.
     */
    private String encrypt(JSONObject json, boolean isEncrypt) {
        if (json == null || TextUtils.isEmpty(json.toString())) return "";
        if (isEncrypt) {
            try {
                String datas = json.toString();
                String key = "CHANGEME";
                String encrypt = DESUtil.encrypt(datas, key);
                Log.i("加密前", json.toString());
                Log.i("加密后", encrypt);
                return encrypt;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return json.toString();
        }
    }

    /**
     * Delegates to the CheckCodeUtil instance that each constructor obtains.
     */
    private String decrypt(String data) {
        return codeUtil.decheckcode(data);
    }

}
