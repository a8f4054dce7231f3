/*
 * Keeps one process-wide Volley request queue whose HTTP stack uses a TLS socket factory built
 * from app assets: a certificate trusted as the CA, plus a client key store presented to servers.
 * initialize must run before getRequestQueue or addMethod, which throw otherwise. addMethod puts a
 * fixed policy on each request before queueing it, replacing any policy the caller set.
 */
package com.talvenix.mss.vollley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class VolleyUtil {

    /**
     * Volatile so the double-checked read outside the lock sees a fully built queue, which lets
     * concurrent first calls create it only once.
     */
    private static volatile RequestQueue mRequestQueue;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {

        if (mRequestQueue == null) {
            synchronized (VolleyUtil.class) {
                if (mRequestQueue == null) {
                    SSLSocketFactory sslSocketFactory = initSSLSocketFactory(context
                            .getApplicationContext());
                    // initSSLSocketFactory returns null if any setup step fails, and HurlStack
                    // applies the factory only when it is non-null.
                    HurlStack stack = new HurlStack(null,sslSocketFactory);
                    mRequestQueue = Volley.newRequestQueue(context, stack);
                    mRequestQueue.start();
                }
            }
        }
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new RuntimeException("请先初始化mRequestQueue");
        }
    }


    public static void addMethod(Request<? extends Object> request) {
        // The initial timeout is 30000 ms with 0 retries, so the backoff multiplier never takes
        // effect and each request gets a single 30-second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0/*Retry count*/,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * Every exception is caught inside, so on any failure this returns the initial null instead of
     * throwing.
     */
    private static SSLSocketFactory initSSLSocketFactory(Context context) {
        CertificateFactory cf = null;
        InputStream cert = null;
        InputStream cert0 = null;
        InputStream ster = null;
        SSLSocketFactory factory = null;

        try {
            cf = CertificateFactory.getInstance("X.509");
            // The same asset is opened twice: cert0 is consumed only to test whether the file has
            // any bytes, which leaves cert at its start for parsing.
            cert = context.getAssets().open("thtf.cer");
            cert0 = context.getAssets().open("thtf.cer");
            ster = context.getAssets().open("dest.bks");
            // read returns -1 only for an empty stream, so a 1024-byte probe is enough; only the
            // count is checked.
            byte[] bb = new byte[1024];
            int nRead = cert0.read(bb);
            // 证书文件为空时改用 error.cs
            if (nRead == -1){
                cert = context.getAssets().open("error.cs");
            }

            Certificate ca;
            try {
                ca = cf.generateCertificate(cert);
            } finally {
                try {
                    cert.close();
                    cert0.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null gives an empty store, which then holds just the one certificate,
            // as alias ca1.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca1", ca);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance("X509");
            // Server certificates are checked only against this one-entry store, so a server not
            // chained to the asset certificate fails the handshake.
            trustManagerFactory.init(keyStore);


            KeyStore clientKeyStore = KeyStore.getInstance(keyStoreType);
            char[] password = "KEYSTORE_PASSWORD".toCharArray();
            // The same password opens the client store here and unlocks its key entries in the
            // KeyManagerFactory init below.
            clientKeyStore.load(ster, password);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(clientKeyStore, password);

            //添加到SSLContext
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

            factory = sslContext.getSocketFactory();

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }catch (Exception e){

        }
        return factory;
    }
}
