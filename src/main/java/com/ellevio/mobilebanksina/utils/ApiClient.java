/*
 * Runs the app's HTTP requests over OkHttp and returns each finished response as a small
 * HttpResponse holding the body text and status code. Every instance builds three clients. Two
 * share one setup, with Conscrypt TLS, MODERN_TLS only and a certificate pinner; the third trusts
 * the platform's default CA store and has no pinner. get and postInsecure go through the unpinned
 * client, while post and getAsync use the pinned one. Shared instances are created lazily through
 * getInstance and getSecondInstance, and clearInstance drops the second one so that the next call
 * builds a fresh one.
 */
package com.ellevio.mobilebanksina.utils;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.idik.lib.cipher.so.CipherClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.conscrypt.Conscrypt;

import com.ellevio.mobilebanksina.listener.DownloadCallback;

public final class ApiClient {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiClient instance;
    private static ApiClient spareInstance;
    /**
     * A separate instance with its own clients; clearInstance resets it.
     */
    private static ApiClient secondInstance;
    /**
     * Set true when a request method starts and false once the blocking call returns or an async
     * callback runs.
     */
    private boolean busy = false;
    /**
     * Used by post and getAsync.
     */
    private OkHttpClient pinnedClient;
    private OkHttpClient backupClient;
    /**
     * Used by get and postInsecure.
     */
    private OkHttpClient unpinnedClient;

    /**
     * Each new object starts with null fields, so both pinned clients are always built here.
     */
    private ApiClient(){
        if(pinnedClient == null){
            pinnedClient = buildClient();
        }

        if(backupClient == null){
            backupClient = buildClient();
        }

        unpinnedClient = buildUnpinnedClient();
    }

    /**
     * Synchronized on the class, so two threads making the first call at once still end up with
     * one instance.
     */
    public static synchronized ApiClient getInstance(){
        if(instance == null){

            instance = new ApiClient();
        }

        return instance;
    }

    /**
     * Works like getInstance but for its own slot; after clearInstance, the next call creates a
     * new object with new clients.
     */
    public static synchronized ApiClient getSecondInstance(){
        if(secondInstance == null){

            secondInstance = new ApiClient();
        }

        return secondInstance;
    }


    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(7000, TimeUnit.MILLISECONDS)
                .writeTimeout(120000, TimeUnit.MILLISECONDS)
                .readTimeout(120000, TimeUnit.MILLISECONDS)
                .certificatePinner(buildCertificatePinner())
                .addInterceptor(new UserAgentInterceptor("Android"))
                .retryOnConnectionFailure(false)
                .connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS));
        // If any step in this block throws, the trace is printed and the builder keeps OkHttp's
        // default socket factory and trust manager.
        try {

            final X509TrustManager trustManager = Conscrypt.getDefaultX509TrustManager();
            final SSLContext sslContext = SSLContext.getInstance("TLS", "Conscrypt");
            // Passing null key managers means no client certificate is sent; a null SecureRandom
            // selects the default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            final TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
            builder.sslSocketFactory(tlsSocketFactory, trustManager);

        } catch (Exception e) {

            e.printStackTrace();
        }

        final OkHttpClient client = builder.build();
        return client;
    }

    private CertificatePinner buildCertificatePinner() {
        // All three pins sit under one wildcard pattern, and a chain passes if any one pin
        // matches. In OkHttp, "*" covers exactly one label, so "a.x" matches "*.x" but "a.b.x" and
        // bare "x" are not pinned.
        final CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.sinabank.ir", AppUtils.encryptWithDeviceKey(CipherClient.certpin1()))
                .add("*.sinabank.ir", AppUtils.encryptWithDeviceKey(CipherClient.certpin2()))
                .add("*.sinabank.ir", AppUtils.encryptWithDeviceKey(CipherClient.certpin3()))
                .build();
        return certificatePinner;
    }

    /**
     * Any failure here becomes a RuntimeException, which escapes the constructor and therefore
     * getInstance or getSecondInstance.
     */
    private static OkHttpClient buildUnpinnedClient() {
        try {
            // Use the platform's default trust store
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted CAs.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            final javax.net.ssl.SSLSocketFactory sslSocketFactory =
                    sslContext.getSocketFactory();

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(7000, TimeUnit.MILLISECONDS)
                    .writeTimeout(120000, TimeUnit.MILLISECONDS)
                    .readTimeout(120000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new UserAgentInterceptor("HamrahBankSina"))
                    .retryOnConnectionFailure(false);
            // Takes the first trust manager as the X509 one that OkHttp needs to clean certificate
            // chains.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);

            final OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The body is read fully into a String, so callers get no stream to close.
     */
    public static class HttpResponse{
        public String body;
        public int code;

        public HttpResponse(String body, int code){
            this.body = body;
            this.code = code;
        }
    }

    public static class HttpHeader{
        public String name;
        public  String value;

        public HttpHeader(String name, String value){
            this.name = name;
            this.value = value;
        }
    }

    /**
     * No status check is made: a 404 still returns normally, with code 404 and the error body.
     * Reading the body as a string closes the response.
     */
    public synchronized HttpResponse get(String url)
            throws IOException{
        busy = true;
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(url);
        final Request request = rBuilder.build();
        final Response response = unpinnedClient.newCall(request).execute();
        busy = false;
        if(response != null && response.body() != null){
            HttpResponse httpResponse = new HttpResponse(response.body().string(), response.code());
            return httpResponse;
        }else{
            throw new IOException();
        }
    }

    /**
     * The headers list must not be null. addHeader appends, so repeated names are all sent.
     */
    public synchronized HttpResponse post(String url, RequestBody body, ArrayList<HttpHeader> headers)
            throws IOException{
        busy = true;
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(url);
        rBuilder.post(body);
        for(HttpHeader header: headers){
            rBuilder.addHeader(header.name, header.value);
        }
        final Request request = rBuilder.build();
        final Response response = pinnedClient.newCall(request).execute();
        busy = false;
        if(response != null && response.body() != null){
            HttpResponse httpResponse = new HttpResponse(response.body().string(), response.code());
            return httpResponse;
        }else{
            throw new IOException();
        }
    }

    /**
     * enqueue returns at once, so the lock covers only building and queuing the call. Both
     * callbacks run on an OkHttp dispatcher thread, not the caller's thread.
     */
    public synchronized void getAsync(String url, final DownloadCallback callback)
             {
        busy = true;
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(url);
        final Request request = rBuilder.build();
        pinnedClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                busy = false;
                callback.onDownloadFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                busy = false;
                if(response != null && response.body() != null){
                    HttpResponse httpResponse = new HttpResponse(response.body().string(), response.code());
                    callback.onDownloadSuccess(httpResponse);
                }else{
                    throw new IOException();
                }
            }
        });
    }

    /**
     * Same steps as post, but the request goes through the default-trust client without the
     * pinner.
     */
    public synchronized HttpResponse postInsecure(String url, RequestBody body, ArrayList<HttpHeader> headers)
            throws IOException{
        busy = true;
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(url);
        rBuilder.post(body);
        for(HttpHeader header: headers){
            rBuilder.addHeader(header.name, header.value);
        }
        final Request request = rBuilder.build();
        final Response response = unpinnedClient.newCall(request).execute();
        busy = false;
        if(response != null && response.body() != null){
            HttpResponse httpResponse = new HttpResponse(response.body().string(), response.code());
            return httpResponse;
        }else{
            throw new IOException();
        }
    }

    /**
     * Instance method that clears the static second slot no matter which instance calls it;
     * getInstance's object is left as is.
     */
    public void clearInstance(){
        if(secondInstance != null){
            secondInstance = null;
        }
    }
}
