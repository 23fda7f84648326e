/*
 * Runs one HTTP or HTTPS request per instance on a background thread and hands the result to Lua
 * through native callbacks queued on the game's GL thread. A caller builds the object, sets mode,
 * timeout, method, headers, body and callback flags, and then calls start. The worker connects,
 * writes any POST body and reads the response, then either buffers it in memory or streams it to a
 * file, depending on the mode. A daemon timer is restarted while data keeps arriving; when it
 * fires, it disconnects and reports an error, and the volatile timeout and finished flags keep the
 * worker and the timer from both reporting. Static helpers share a cookie store across
 * connections, open URLs in another app, upload a file as multipart form data and install the
 * platform trust managers.
 */
package com.minelor.engine.utils.network;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Each instance wraps the HttpURLConnection opened in its constructor; the setters act on that
 * connection and must run before start, because the worker thread connects it.
 */
public class ExtHttpConnection {

    private static final String TAG = "ExtHttpConnection";

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_INIT_INFO = false;
    private static final boolean DEBUG_NET_INFO = false;
    private static final boolean DEBUG_CONNECTION_STATE = false;
    private static final boolean DEBUG_CONNECTION_DATA = false;
    private static final boolean DEBUG_JNI = false;

    /**
     * Names the worker thread and prefixes the name of the timeout timer's thread.
     */
    private String connectionName = "";

    private HttpURLConnection mConnection;
    /**
     * Written by cancle on the caller's thread and read elsewhere, hence volatile; it only decides
     * whether callLuaErrorCallback logs the failure.
     */
    private volatile boolean isCanceled = false;
    /**
     * Set once the response is handled or has failed; a timeout task that fires afterwards returns
     * without acting.
     */
    private volatile boolean isFinished = false;
    private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
    private RequestFormat requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
    /**
     * Response code passed to every Lua callback; stays 0 if the request fails before a status
     * line arrives.
     */
    private int statusCode = 0;
    private boolean hasAuthCallBack = false;
    private boolean hasProgressCallBack = false;
    private boolean hasCommonCallBack = false;
    /**
     * POST payload; stays empty unless setRequestBody accepted it, and an empty body means nothing
     * is written.
     */
    private String body = "";
    /**
     * Target file for download mode; it must be set before start in that mode because
     * dealDownloadModeConnection opens it.
     */
    private String localPath;
    /**
     * Zero or less disables the timeout, because startTimoutTimer then does nothing.
     */
    private int timeoutMillisecs = 0;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Set only by the timer task; once true, the read loops stop and the worker skips its own
     * success and error reports, so Lua hears about the request once.
     */
    private volatile boolean isTimeout = false;
    private static final int DOWNLOAD_TIMOUT = 0;
    /**
     * Connect and read timeout in milliseconds, used only by uploadFileF; other requests use
     * timeoutMillisecs.
     */
    public static int TIME_OUT = 30000;  //超时时间
    /**
     * Delegates to the platform default captured when the class loads, so hostnames are checked
     * exactly as the default verifier would check them.
     */
    public static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = new HostnameVerifier() {
        private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return platformVerifier.verify(s, sslSession);
        }
    };

    /**
     * Shared by all connections; created by init and cleared by purge, so init must run before any
     * instance is built.
     */
    private static MyCookieManager cookieManager = null;

    public ExtHttpConnection(String url, String name) {
        // Normalised first so the URL parser always sees a scheme.
        url = formatUrl(url);
        try {
            URL urlObj = new URL(url);
            if (urlObj.getProtocol().toUpperCase().equals("HTTPS")) {
                // Reinstalls the default socket factory before this connection is opened, so the
                // connection picks it up.
                useDefaultTrustManagers();
                HttpsURLConnection https = (HttpsURLConnection) urlObj.openConnection();
                https.setHostnameVerifier(PLATFORM_HOSTNAME_VERIFIER);
                mConnection = https;
            } else {
                mConnection = (HttpURLConnection)urlObj.openConnection();
            }

            mConnection.setUseCaches(false);
            // Attaches stored cookies to the request; this relies on init having created
            // cookieManager.
            cookieManager.setCookies(mConnection);
            // Asks the server to close the connection after this one request instead of keeping it
            // alive.
            mConnection.setRequestProperty("Connection","close");
            connectionName = name;
        } catch (MalformedURLException e) {
            DebugUtil.LogException(TAG, e);
            // On failure the error goes straight to Lua and mConnection stays null.
            jniLuaLError(e.getMessage());
        } catch (IOException e) {
            DebugUtil.LogException(TAG, e);
            jniLuaLError(e.getMessage());
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public static void init() {
        cookieManager = new MyCookieManager();

        ExtHttpConnection.initJNI();
    }

    private static String formatUrl(String url) {
        if (url.startsWith("http://")  ||
                url.startsWith("https://") ||
                url.startsWith("market://")) {
            return url;
        } else {
            return String.format("http://%s", url);
        }
    }

    // 设置连接模式 Mode
    public void setRequestMode(int mode) {
        // Maps the integer from Lua to a RequestMode; call it before setTimeOut, which stores a
        // timeout only for the modes it handles.
        requestMode = RequestMode.valueOf(mode);
    }

    // 设置超时时间 秒
    public void setTimeOut(double timeout) {
        // Only the normal, unencrypted and download modes store a timeout; any other mode leaves
        // it at 0, which means no timer.
        switch (requestMode) {
            case EXT_HTTP_MODE_NOT_ENCRYPT:
            case EXT_HTTP_MODE_NORMAL:
                // The cast applies before the multiply, so only whole seconds are kept: 2.7
                // becomes 2, then 2000 ms.
                timeoutMillisecs = (int) timeout * 1000;
                break;

            case EXT_HTTP_MODE_DOWNLOAD:
                timeoutMillisecs = (int) timeout * 1000;
                break;

            default:
                break;

        }
    }

    // 设置包头信息
    public void setHeaderValue(String key, String value) {
        // Must run before start, because request properties cannot change once the connection is
        // connected.
        mConnection.setRequestProperty(key, value);
    }

    // 设置请求方式
    public void setRequestMethod(String method) {
        try {
            // Upper-cased so a lowercase name from Lua is accepted; a rejected method is only
            // printed, and the method set before stays.
            mConnection.setRequestMethod(method.toUpperCase());
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    // 设置数据方式
    public void setRequsetFormat(int format) {
        // Leaving the format unknown lets the response's Content-Type choose it later.
        requestFormat = RequestFormat.valueOf(format);
    }

    // 设置请求包数据
    public void setRequestBody(String reqBody) {
        // Reads the method already set, so setRequestMethod must come first; for any method other
        // than POST the body is ignored.
        String method = mConnection.getRequestMethod();
        if (method.equals("POST")) {
            mConnection.setDoOutput(true);
            // Declares the length up front so the body streams without chunking; the length counts
            // reqBody's bytes in the platform default charset.
            mConnection.setFixedLengthStreamingMode(reqBody.getBytes().length);
            body = reqBody;
        }
    }

    public void setLocalPath(String path) {
        localPath = path;
    }

    public void setHasAuthCallBack(boolean hasCB) {
        hasAuthCallBack = hasCB;
    }
    public void setHasCommonCallBack(boolean hasCB) {
        hasCommonCallBack = hasCB;
    }
    public void setHasProgressCallBack(boolean hasCB) {
        hasProgressCallBack = hasCB;
    }

    /**
     * Disconnects first so a blocked call on the worker fails. The worker's catch then reports an
     * error to Lua unless a timeout already did, and isCanceled only silences the log of that
     * failure.
     */
    public void cancle() {
        mConnection.disconnect();
        DebugUtil.LogWarn(TAG, String.format("Canceling connection: Method: %s, URL: %s", mConnection.getRequestMethod(), mConnection.getURL().toExternalForm()));
        isCanceled = true;
    }

    public void start() {
        // Armed before the thread starts, so the connect itself is covered by the timeout.
        startTimoutTimer();

        Thread thread = new Thread(connectionName) {
            public void run() {
                try {
                    // All results from this thread go out through Lua callbacks; nothing returns
                    // to the caller of start.
                    mConnection.connect();

                    // getDoOutput is true only when setRequestBody accepted a POST body.
                    if (mConnection.getDoOutput() && body.length() > 0) {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(mConnection.getOutputStream(), "UTF-8"));
                        writer.write(body);
                        writer.close();
                    }

                    long currTime = System.currentTimeMillis();
                    // Re-arms the full timeout after connecting and writing, so time spent there
                    // is not counted against waiting for the response.
                    if (!isTimeout) {
                        startTimoutTimer();
                    }
                    int contentLength = mConnection.getContentLength();
                    // Blocks until the status line arrives; the code is kept for every later
                    // callback.
                    statusCode =  mConnection.getResponseCode();
                    // New cookies go into the shared store so later connections send them.
                    if(mConnection.getHeaderField("Set-Cookie") != null)
                    {
                        cookieManager.storeCookies(mConnection);
                    }
                    // For error statuses getInputStream throws, which lands in the catch below and
                    // becomes an error callback.
                    InputStream stream = mConnection.getInputStream();
                    if (null == stream){
                        throw new RuntimeException("Connection Content Null");
                    }
                    String enconde = mConnection.getContentEncoding();
                    // A gzip body is unwrapped here so both handlers read plain bytes.
                    if (enconde != null && enconde.toLowerCase().contains("gzip")) {
                        stream = new GZIPInputStream(stream);
                    }
                    BufferedInputStream inStream = new BufferedInputStream(stream);

                    long after = System.currentTimeMillis();
                    // If the headers took more than 3 seconds, the timer is re-armed so the body
                    // gets a full timeout of its own.
                    if (after - currTime > 3000) {
                        if (!isTimeout) {
                            startTimoutTimer();
                        }
                    }
                    // Picks how the body is consumed; each handler also closes the stream and ends
                    // the timer.
                    switch(requestMode) {
                        case EXT_HTTP_MODE_NOT_ENCRYPT:
                        case EXT_HTTP_MODE_NORMAL:
                            dealNormalModeConnection(contentLength, inStream);
                            break;

                        case EXT_HTTP_MODE_DOWNLOAD:
                            dealDownloadModeConnection(contentLength, inStream);
                            break;

                        default:
                            DebugUtil.LogWarn(TAG, "error error");
                            break;
                    }
                } catch (Throwable t) {
                    if (!isTimeout) {
                        cancelTimeOut(true);
                        if (hasCommonCallBack) {
                            // Some throwables carry no message, so their string form is sent
                            // instead.
                            String message = t.getMessage() != null ? t.getMessage() : t.toString();
                            callLuaErrorCallback(message);
                        }
                    }
                    t.printStackTrace();
                }

            }
        };
        thread.start();
    }


    /**
     * Buffers the whole body in memory, then decodes and reports it once the stream ends.
     */
    private void dealNormalModeConnection(int contentLength, InputStream inStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int read = 0;

        long currTime = System.currentTimeMillis();
        while ((read = inStream.read(buf)) != -1) {
            // After a timeout the rest of the data is dropped and nothing is reported from here.
            if (isTimeout)
                break;

            // 持续收到数据时重新计时
            long after = System.currentTimeMillis();
            if (read > 0) {
                // Re-arms the timer at most once per 4 seconds while data arrives, so a slow but
                // steady body does not time out; with a 10 s timeout and a chunk every second, the
                // deadline keeps moving out.
                if (after - currTime > 4000) {
                    currTime = after;
                    startTimoutTimer();
                }
            }

            baos.write(buf, 0, read);
            if (hasProgressCallBack) {
                // Each chunk sends the whole body so far, copying everything buffered; progress is
                // the bytes received over Content-Length.
                callLuaProgressCallback(baos.toByteArray(), contentLength);
            }

        }

        // Stops the timer and marks the request finished before delivering, so a late timer task
        // does nothing.
        if (!isTimeout) {
            cancelTimeOut(true);
            // Without the common callback flag, the body is read and then dropped.
            if (hasCommonCallBack) {
                // The format is taken from Content-Type only when the caller left it unknown. With
                // no Content-Type the body is text.
                if (requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) {
                    String contentType = mConnection.getHeaderField("Content-Type");
                    getRequestFormat(contentType != null ? contentType : "");
                }
                dealWithContent(baos.toByteArray());
            }
        }

        // Close errors are only printed, since the result has already gone out.
        try {
            baos.close();
        }catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            inStream.close();
        }catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Streams the body straight into localPath and reports only the running byte count as
     * progress.
     */
    private void dealDownloadModeConnection(int contentLength, InputStream inStream) throws IOException{
        File file = new File(localPath);

        File parent = file.getParentFile();
        // Missing directories are created first so the file can be opened.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();

            // A .nomedia marker is placed beside a new file so the Android media scanner skips
            // that directory; if creating it fails, the error is only printed.
            String path = file.getParent() + "/.nomedia";
            File file2 = new File(path);
            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // FileOutputStream without append truncates an existing file, so each download starts from
        // an empty file.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        byte[] buf = new byte[10 * 1024];
        int bufSize = 0;
        int len = 0;
        long currTime = System.currentTimeMillis();
        while ((len = inStream.read(buf)) != -1) {
            if (isTimeout)
                break;

            // 持续收到数据时重新计时
            long after = System.currentTimeMillis();
            if (len > 0) {
                if (after - currTime > 4000) {
                    currTime = after;
                    startTimoutTimer();
                }
            }

            // The running byte total drives progress; 30720 of 102400 bytes reports 30.
            bufSize += len;
            bos.write(buf, 0, len);
            if (hasProgressCallBack) {
                callLuaProgressCallback(bufSize, contentLength);
            }
        }
        // The file is closed before the download callback, so Lua sees it complete; after a
        // timeout, the partly written file stays on disk.
        try {
            bos.close();
        }catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            inStream.close();
        }catch (Throwable ex) {
            ex.printStackTrace();
        }

        if (!isTimeout) {
            cancelTimeOut(true);
            if (hasCommonCallBack) {
                // The second check covers a timer task that was already running when the timer was
                // cancelled.
                if (!isTimeout) {
                    callLuaDownloadCallback();
                }
            }
        }

    }

    /**
     * Restarts the countdown from now: any earlier timer is cancelled and a fresh one is
     * scheduled, so each call grants a full timeoutMillisecs.
     */
    private void startTimoutTimer() {
        if (timeoutMillisecs > 0) {
            cancelTimeOut(false);
            try{
                // A new Timer is built each time because a cancelled Timer cannot schedule again;
                // it is a daemon, so it never keeps the process alive.
                timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // A request that finished while this task was due is not reported as timed
                        // out.
                        if (isFinished) {
                            return;
                        }

                        // Set before disconnecting, so the worker, whose read then fails, sees the
                        // flag and stays silent.
                        isTimeout = true;
                        DebugUtil.LogErr(TAG, String.format("Connection Timout for milliseconds: %d, disconnect connection", timeoutMillisecs));

                        try {
                            mConnection.disconnect();
                        }catch(Exception ex) {
                        }

                        if (hasCommonCallBack) {
                            callLuaErrorCallback("Connection Timout");
                        }
                    }

                };
                // If scheduling throws, the exception is swallowed and the request runs without a
                // timeout.
                timeoutTimer.schedule(timeoutTask, timeoutMillisecs);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * With isEnd true the request is marked finished for good; with false, only the current timer
     * is dropped so a new one can be armed.
     */
    private void cancelTimeOut(boolean isEnd) {
        if (isEnd) {
            isFinished = true;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // purge removes the cancelled task from the timer's queue.
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }
    /**
     * Sets requestFormat from a Content-Type prefix: application/json; charset=utf-8 gives JSON,
     * image/png gives binary, and XML or any other type, including an empty one, gives text.
     */
    private void getRequestFormat(String contentType) {
        if (contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
        } else if (contentType.startsWith("application/json") || contentType.startsWith("text/json") || contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
            requestFormat = RequestFormat.EXT_HTTP_JSON;
        } else if (contentType.startsWith("image/") || contentType.startsWith("audio/") || contentType.startsWith("application/octet-stream")) {
            requestFormat = RequestFormat.EXT_HTTP_BINARY;
        } else {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
        }
    }

    /**
     * An empty body sends no callback at all, so Lua hears nothing for an empty successful
     * response.
     */
    private void dealWithContent(final byte[] contentData) {
        if (contentData.length == 0) {
            return;
        }

        switch(requestFormat) {
            case EXT_HTTP_JSON:
                String jsonString = "";
                try {
                    // JSON bodies are decrypted with NetUtils unless the mode is the unencrypted
                    // one; any decode error turns into an empty string.
                    if (requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT) {
                        jsonString = new String(contentData, "UTF-8");
                    } else {
                        jsonString = NetUtils.aesDefaultDecrypt(contentData);
                    }
                } catch (Exception e) {
                    DebugUtil.LogException(TAG, e);
                    jsonString = "";
                }
                // An empty string, whether from a failed decrypt or from empty decoded text, is
                // reported as an error instead of JSON.
                if (jsonString.length() == 0) {
                    String err = "Connection get null json, maybe AES Decryption Error";
                    callLuaErrorCallback(err);
                } else {
                    callLuaJsonCallback(jsonString);
                }
                break;

            case EXT_HTTP_TEXT:
                String str = "";
                try {
                    str = new String(contentData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    DebugUtil.LogWarn(TAG, "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                    // Falls back to the platform default charset.
                    str = new String(contentData);
                }
                callLuaTextCallback(str);
                break;

            case EXT_HTTP_BINARY:
                callLuaBinaryCallback(contentData);
                break;

            // Reached when the caller set a format other than the three handled here.
            default:
                callLuaErrorCallback("Error format");
                break;
        }
    }

    private void callLuaAuthCallback() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaAuthCallback();
            }
        };
        // Native callbacks run on the game's GL thread, not on this worker. The runnable is queued
        // on whichever of uGLThread and mGLView are non-null, and nothing is queued when there is
        // no activity.
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaProgressCallback(final byte[] bufferData, int total) {
        float progress = 0;
        if (total > 0) {
            // A long division gives the percentage, which is then stored as a float, so it is
            // always a whole number: 700 of 2048 bytes gives 34.
            progress = bufferData.length * 100L / total;
        }
        final float progressPercent = progress;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // bufferData is the full body received so far, captured by the runnable.
                jniCallLuaProgressCallback(progressPercent, bufferData);
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }
    /**
     * Download variant: the same percentage, but Lua gets an empty array because the bytes are
     * already in the file.
     */
    private void callLuaProgressCallback(int bufferSize, int total) {
        float progress = 0;
        if (total > 0) {
            progress = bufferSize * 100L / total;
        }
        final float progressPercent = progress;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                byte[] bufferData = new byte[0];
                jniCallLuaProgressCallback(progressPercent, bufferData);
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaJsonCallback(final String json) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // statusCode is read when the runnable runs, not when it is queued.
                jniCallLuaJsonCallback(statusCode, json);
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaTextCallback(final String text) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaTextCallback(statusCode, text);
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaBinaryCallback(final byte[] contentData) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaBinaryCallback(statusCode, contentData);
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaDownloadCallback() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the native download callback are swallowed.
                    jniCallLuaDownloadCallback(statusCode, localPath);
                } catch (Exception ex) {
                }
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private void callLuaErrorCallback(final String errorMsg) {
        // A cancellation ends up here too; only the log line is skipped for it.
        if (!isCanceled) {
            DebugUtil.LogErr(TAG, "Connection failed without initiative cancellation, errorMsg: " + errorMsg);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jniCallLuaErrorCallback(statusCode, errorMsg);
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    public static void debug(String title, String desc) {
    }

    /**
     * Opens a URL in another app from the main handler; market URLs launch directly, and others go
     * through a chooser titled with the open_url_tip string.
     */
    public static void openURL(String url) {
        final String formatUrl = formatUrl(url);
        GameActivity.gameHandler.post(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl));
                    if (formatUrl.indexOf("market://") != -1) {
                        GameActivity.gameActivity.startActivity(intent);
                    } else {
                        GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "open_url_tip"))));
                    }
                } catch (Exception e) {
                    // If no app takes a market URL, its first 17 characters are cut and the rest
                    // is appended as the query of the web store address, then shown in a chooser;
                    // other failures are only logged.
                    if (formatUrl.indexOf("market://") != -1) {
                        String str = "http://play.google.com/store/apps/details?" + formatUrl.substring(17);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "open_url_tip"))));
                    } else {
                        DebugUtil.LogException(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Queues the native release on the GL thread and clears the cookie store at once, so init must
     * run again before new connections are built.
     */
    public static void purge() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ExtHttpConnection.releaseJNI();
            }
        };
        if (null != GameActivity.gameActivity) {
            if (null != GameActivity.gameActivity.uGLThread) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
        cookieManager = null;

    }

    /**
     * Puts a path that does not contain the external storage root under that root plus
     * DOC_SUB_PATH, then uploads on a new thread; a missing file is skipped without any report.
     */
    public static void uploadFile(String path , final String url) {
        String rootpath = DeviceInfo.getExternalStoragePath();
        if(path.indexOf(rootpath)<0){
            path = rootpath + DeviceInfo.DOC_SUB_PATH + "/" + path;
        }

        File f = new File(path);
        if (!f.exists()) return;

        final String filePath = path;
        new Thread() {
            public void run() {
                File ff = new File(filePath);
                // Checked again because the file may be gone by the time the thread runs.
                if (!ff.exists()) return;
                ExtHttpConnection.uploadFileF(ff, url);
            }

        }.start();
    }

    /**
     * Posts the file as the single part log_file of a multipart form and blocks the calling
     * thread. It returns true and deletes the file only on status 200 or 201; any other code, a
     * null file or an exception returns false.
     */
    public static boolean uploadFileF(File uploadFile, String requestURL) {
        // A random UUID serves as the boundary, so it is unlikely to appear in the file's bytes.
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型
        try {
            URL url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true);   //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("connection","keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary=" + BOUNDARY);
            
            if (uploadFile != null)  {
                /**
                 * 当文件不为空时执行上传
                 */
                OutputStream os = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意：
                 * name里面的值为服务器端需要键的名字，如：log_file
                 * filename是文件的名字，包含后缀名
                 */
                sb.append("Content-Disposition: form-data; name=\"log_file\"; filename=\""+uploadFile.getName()+"\"" +LINE_END);
                sb.append("Content-Type: application/octet-stream;"+LINE_END);
                sb.append(LINE_END);
                // The body is written as the part header, then the raw file bytes, then CRLF and
                // the closing boundary with its trailing dashes.
                dos.write(sb.toString().getBytes());
                try (InputStream is = new FileInputStream(uploadFile)) {
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while((len=is.read(bytes))!=-1) {
                        dos.write(bytes, 0, len);
                    }
                }
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                dos.close();
                /**
                 * 获取响应码  200、201=成功
                 * 成功时删除已上传的文件
                 */
                int res = conn.getResponseCode();
                Log.e("TEST", "response code:"+res);
                // On success the local copy is deleted, so it is not uploaded again.
                if(res==200||res == 201)
                {
                    uploadFile.delete();
                    return true;
                }
                else
                {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Installs the platform's default trust managers (init with a null KeyStore loads the system
     * store) as the default TLS socket factory for every later HttpsURLConnection. It runs again on
     * each HTTPS construction, and failures are only printed.
     */
    public static void useDefaultTrustManagers() {
        // 获取SSLContext对象
        SSLContext sslcontext;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Native counterparts: initJNI runs from init, releaseJNI runs from purge on the GL thread,
     * and each jniCallLua method is invoked from the queued runnables.
     */
    private static native void initJNI();
    private static native void releaseJNI();
    public  native void jniCallLuaAuthCallback();
    public  native void jniCallLuaProgressCallback(float progressPercent, byte[] bufferData);
    public  native void jniCallLuaJsonCallback(int statusCode, String json);
    public  native void jniCallLuaTextCallback(int statusCode, String text);
    public  native void jniCallLuaBinaryCallback(int statusCode, byte[] contentData);
    public  native void jniCallLuaErrorCallback(int statusCode, String errorMsg);
    public  native void jniCallLuaDownloadCallback(int statusCode, String localPath);
    /**
     * Called from the constructor on the caller's own thread, without queuing.
     */
    public  native void jniLuaLError(String msg);
}
