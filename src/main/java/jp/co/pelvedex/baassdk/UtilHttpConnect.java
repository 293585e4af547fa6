/*
 * Runs one HTTP GET or POST through OkHttp on a worker thread, with retries, optional Basic
 * authentication and timeouts. requestAsync or requestSync validates the Request, stores it and
 * starts a new thread on this object. run() builds the OkHttp request, makes up to retryCount+1
 * attempts and fills mResponse with a code, a value and an error string. Every exit from run()
 * goes through callBackAndInterrupt, which calls the listener and wakes a caller blocked in
 * requestSync. cancel() sets a volatile flag that run() checks between steps. Per-request state
 * lives in instance fields shared by the caller's thread and the worker thread.
 */
package jp.co.pelvedex.baassdk;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Route;

class UtilHttpConnect implements Runnable {

    /**
     * run() compares method with POST using equals, so any other value, GET included, sends a GET.
     */
    final static String GET = "get";
    final static String POST = "post";
    /**
     * Extra attempts after the first one; zero means run() makes a single attempt.
     */
    private final static int RETRY_COUNT_DEFAULT = 0;
    /**
     * Milliseconds. It is the fixed connect timeout for every attempt and the default read timeout
     * in Request.
     */
    private final static int TIMEOUT_DEFAULT = 10000;
    private final static int BUFFER_SIZE = 1024;
    private static final MediaType MEDIA_TYPE_WWW_FORM = MediaType.parse("application/x-www-form-urlencoded ; charset=UTF-8");
    static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    /***HttpClient**/
    private static OkHttpClient sHttpClient;
    static {
        // A base client shared by all instances; each attempt derives its own builder from it with
        // newBuilder, so authentication, certificate and timeout settings stay per call and leave
        // this client unchanged.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        sHttpClient = builder.build();
    }

    OkHttpClient mHttpClient;
    /**
     * Holds the call of the current attempt; cancel() reads it from another thread.
     */
    Call mCall;
    okhttp3.Request mHttpRequest;
    okhttp3.Response mHttpResponse;

    private Request mRequest = null;
    private Response mResponse = null;
    private HttpAsyncListener mListener = null;
    /**
     * The thread blocked in requestSync. Only requestSync sets it, and it is cleared under the
     * same lock that callBackAndInterrupt uses.
     */
    private Thread interruptThread = null;
    /**
     * Volatile because cancel() writes it from the caller's thread while run() and requestSync
     * poll it on other threads.
     */
    private volatile boolean mCancel = false;
    String TAG;


    public UtilHttpConnect() {
        TAG = "";
    }

    public UtilHttpConnect(String TAG) {
        this.TAG = TAG;
    }

    /**
     * コールバックとその後の処理
     * <p/>
     * コールバック。
     * interrupt()
     */
    private void callBackAndInterrupt() {
        //コールバック
        if (mListener != null) {
            // Runs on the worker thread, before the interrupt, so the listener sees the finished
            // Response.
            mListener.onCallback(mResponse);
        }
        synchronized (this) {
            // Wakes the requestSync caller out of its sleep loop. Because this step and the
            // clearing in requestSync share one lock, a cancelled caller that has already cleared
            // the field is not interrupted later.
            if (interruptThread != null) interruptThread.interrupt();
        }
    }

    private boolean hasError() {
        // An attempt succeeds only with code 200 and an empty error string. For example, a 404, or
        // a 200 whose body read threw an exception, both count as errors and make run() retry.
        return mResponse.code != 200 || !TextUtils.isEmpty(mResponse.error);
    }

    /**
     * 証明書の設定を行う。
     */
    private OkHttpClient.Builder setSelfSignedCertificate(OkHttpClient.Builder builder){
        // The trust manager's check methods return without throwing, so any server chain passes
        // the trust check for clients built from this builder; the host check is left to the
        // verifier below.
        TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[0];
                    }
                    public void checkClientTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) {
                    }
                    public void checkServerTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) {
                    }
                }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
            // ホスト名の検証
            builder.hostnameVerifier(new HostnameVerifier() {
                    // Accepts a session only when the host equals the host parsed from the fixed
                    // proxy URL; every other host fails verification.
                    public boolean verify(String hostname, SSLSession session) {
                        // ホスト名について、hostで決め打ちしておく
                        if (hostname.equals(Uri.parse("https://test-proxy.example/wapi/proxy.html").getHost())) {
                            return true;
                        }
                        return false;
                    }
            });
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
        }
        // If the SSL context cannot be created or initialised, the exception is swallowed and the
        // builder is returned without the TLS settings.
        return builder;
    }

    /**
     * リクエストをキャンセルする。
     */
    void cancel() {
        // The flag is set first, so run() sees it at its next check even when no call exists yet.
        // The local copy keeps the null check and the cancel on the same Call; cancelling it makes
        // a blocking execute or body read fail with an IOException.
        mCancel = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * リクエストの非同期処理を開始する。
     *
     * @param request  リクエスト
     * @param listener コールバック
     * @return true: リクエスト成功、false: リクエスト失敗
     */
    final boolean requestAsync(Request request, HttpAsyncListener listener) {

        // A POST must carry a non-empty body. Validation runs before any field is changed.
        if (request == null || TextUtils.isEmpty(request.url) || (request.method == POST && TextUtils.isEmpty(request.post))) {
            throw new IllegalArgumentException("Request is illegal.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("AsyncListener is null.");
        }
        // mCancel is only ever set to true, so a cancelled instance refuses every later request.
        if (mCancel) {
            return false;
        }

        this.mRequest = request;
        this.mListener = listener;

        // Because run() executes on a new thread, the listener is called from that thread, not
        // from the caller's thread.
        new Thread(this).start();

        return true;
    }

    /**
     * リクエストの同期処理を開始する。
     *
     * @param request リクエスト
     */
    final Response requestSync(Request request) {

        if (request == null || TextUtils.isEmpty(request.url) || (request.method == POST && TextUtils.isEmpty(request.post))) {
            throw new IllegalArgumentException("Request is illegal.");
        }

        this.mRequest = request;
        // Must be set before the worker starts, so callBackAndInterrupt can find the thread to
        // wake.
        interruptThread = Thread.currentThread();

        new Thread(this).start();

        try {
            // A normal completion leaves this loop through the InterruptedException raised by the
            // worker's interrupt. The loop condition ends the loop only on cancel.
            while (!mCancel) {
                Thread.sleep(500);
            }
            synchronized (this) {
                interruptThread = null;
                // Clears an interrupt that may have arrived after the loop ended, so it does not
                // reach the caller.
                Thread.interrupted();
            }
            Response canceled = new Response();
            canceled.error = "cancel";
            return canceled;
        } catch (InterruptedException e) {
        }

        // Reached after the worker's interrupt; it returns whatever run() filled in.
        return mResponse;
    }

    /**
     * スレッドの処理内容
     */
    public void run() {
        // Each run starts from a fresh Response with code -1 and an empty error.
        mResponse = new Response();
        if (mCancel) {
            mResponse.error = "cancel";
            this.callBackAndInterrupt();
            return;
        }

        //URL作成
        HttpUrl url;
        {
            URI uri;
            try {
                uri = new URI(mRequest.url);
            } catch (URISyntaxException e) {
                mResponse.error = e.toString();
                this.callBackAndInterrupt();
                return;
            }
            url = HttpUrl.parse(uri.toString());

            if (url == null) {
                mResponse.error = "unexpected url:" + uri;
                this.callBackAndInterrupt();
                return;
            }
        }

        if (mRequest.method.equals(POST)) {
            // Post
            mHttpRequest = new okhttp3.Request.Builder()
                    .url(url)
                    .header("Content-Type", mRequest.contentType)
                    .post(RequestBody.create(mRequest.mediaType, mRequest.post))
                    .build();
        } else {
            // Get
            mHttpRequest = new okhttp3.Request.Builder()
                    .url(url)
                    .build();
        }

        // For example, retryCount 2 allows up to three attempts; the loop stops early at the first
        // attempt that passes hasError.
        int retryCount = mRequest.retryCount + 1;

        while (0 < retryCount) {
            if (mCancel) {
                mResponse.error = "cancel";
                this.callBackAndInterrupt();
                return;
            }

            /*************************** HTTPリクエスト *********************************/
            {
                OkHttpClient.Builder builder = sHttpClient.newBuilder();

                // Basic認証の設定
                if (!TextUtils.isEmpty(mRequest.user)) {
                    // mHttpRequestに認証情報は含まない。初回では認証失敗するので再送する。
                    builder.authenticator(new okhttp3.Authenticator() {
                        @Override
                        public okhttp3.Request authenticate(Route route, okhttp3.Response response) throws IOException {
                            String credential = Credentials.basic(mRequest.user, mRequest.pass);
                            return response.request().newBuilder()
                                    .header("Authorization", credential)
                                    .build();
                        }
                    });
                }

                // 証明書の設定
                if (mRequest.url.equals("https://test-proxy.example/wapi/proxy.html") && mRequest.url.startsWith("https://")){
                    // Only a URL exactly equal to the fixed proxy URL gets the custom certificate
                    // handling; every other URL keeps the base client's defaults.
                    builder = setSelfSignedCertificate(builder);
                }

                // タイムアウト時間の設定
                builder.connectTimeout( TIMEOUT_DEFAULT, TimeUnit.MILLISECONDS);
                // The read timeout comes from the Request (10000 ms by default), while the connect
                // timeout stays fixed.
                builder.readTimeout( mRequest.timeout, TimeUnit.MILLISECONDS);

                mHttpClient = builder.build();

                // Initialization
                mResponse.code = -1;
                // Reset on each attempt so that a failure from an earlier attempt does not make
                // hasError fail this one.
                mResponse.error = "";

                //リクエスト処理
                try {
                    mCall = mHttpClient.newCall(mHttpRequest);
                    // Blocks until headers arrive. If cancel() cancels mCall, this throws an
                    // IOException and the catch records its text.
                    mHttpResponse = mCall.execute();
                    mResponse.code = mHttpResponse.code();

                    // A non-200 response only records its code, leaving value null; hasError then
                    // causes a retry.
                    if (mResponse.code == 200) {
                        InputStream inputStream = mHttpResponse.body().byteStream();
                        if (!mRequest.isFileCache) {
                            // 正常に通信が完了できた場合、取得データを解析する（メモリ上）
                            BufferedInputStream input = new BufferedInputStream(inputStream, BUFFER_SIZE);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len;

                            // Cancellation is checked once per 1024-byte chunk.
                            while (-1 != (len = input.read(buffer))) {
                                if (mCancel) {
                                    mResponse.error = "cancel";
                                    callBackAndInterrupt();
                                    return;
                                }
                                byteArrayOutputStream.write(buffer, 0, len);
                            }
                            byteArrayOutputStream.close();
                            input.close();

                            if (mCancel) {
                                mResponse.error = "cancel";
                                callBackAndInterrupt();
                                return;
                            }

                            // The header defaults to "", so a response without Content-Type is
                            // kept as raw bytes. A JSON response becomes a UTF-8 String.
                            if (mHttpResponse.header("Content-Type", "").startsWith("application/json")) {
                                // JSON文字列VALUE指定時
                                mResponse.value = byteArrayOutputStream.toString("UTF-8");
                            } else {
                                // 暗号化されたZIPバイナリ
                                mResponse.value = byteArrayOutputStream.toByteArray();
                            }

                        } else {
                            // 正常に通信が完了できた場合、取得データを保存する（一時ファイルに保存）
                            if (mRequest.fileCacheDir == null) {
                                mResponse.error = "dir is null";
                                callBackAndInterrupt();
                                return;
                            }
                            // The temp file gets the prefix dlt and the suffix .tmp and is created
                            // in fileCacheDir; on success the caller receives the File as the
                            // value.
                            File tmp = File.createTempFile("dlt", ".tmp", mRequest.fileCacheDir);
                            OutputStream output = new FileOutputStream(tmp);
                            // saved becomes true only after the full write and close. Otherwise,
                            // on an exception or a cancel return from inside the try, the finally
                            // block closes the stream and deletes the partial file.
                            boolean saved = false;
                            try {
                                // With a cipher, bytes are decrypted as they are written. Closing
                                // the CipherOutputStream finalises the cipher, including padding
                                // removal, so the close must come before the file counts as saved.
                                if (this.mRequest.fileDecCipher != null) {
                                    // 暗号化されて
                                    output = new CipherOutputStream(output, mRequest.fileDecCipher);
                                }

                                byte[] buff = new byte[BUFFER_SIZE];
                                int size;

                                while (-1 != (size = inputStream.read(buff))) {
                                    if (mCancel) {
                                        mResponse.error = "cancel";
                                        callBackAndInterrupt();
                                        return;
                                    }
                                    output.write(buff, 0, size);
                                }
                                output.close();
                                inputStream.close();

                                mResponse.value = tmp;
                                saved = true;
                            } finally {
                                if (!saved) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                    }
                                    tmp.delete();
                                }
                            }
                        }
                    }
                } catch (IOException ex) {
                    // Exceptions are recorded rather than rethrown, so hasError sees them and the
                    // loop can retry.
                    mResponse.error = ex.toString();
                } catch (Exception e) {
                    mResponse.error = e.toString();
                } finally {
                    if (mHttpResponse != null) {
                        try {
                            // The body is closed after each attempt, whether it succeeded or
                            // failed; an error raised here replaces any earlier error text.
                            mHttpResponse.body().close();
                        } catch (Exception e) {
                            mResponse.error = e.toString();
                        }
                    }
                }
            }
            /*************************** HTTPリクエストここまで *********************************/

            if (!hasError()) {
                break;
            }
            retryCount--;
        }

        //コールバック
        callBackAndInterrupt();
    }

    /**
     * A mutable holder read by run() on the worker thread; callers fill its fields before starting
     * the request.
     */
    static class Request {
        public String url = "";
        public String post = "";//aaa=bbb&ccc=ddd
        public String method = POST;//Post/Get
        public String user = "";//ユーザ
        public String pass = "";//パスワード
        public int retryCount = RETRY_COUNT_DEFAULT;//リトライ回数
        public int timeout = TIMEOUT_DEFAULT;//タイムアウト値(ms)
        public boolean isFileCache = false; //ファイルとしてキャッシュするかのフラグ
        public File fileCacheDir = null;//キャッシュファイルの保管場所
        /**
         * Used only when isFileCache is true; it wraps the temp file stream so the saved file
         * holds the decrypted bytes.
         */
        public Cipher fileDecCipher = null;//保存の際に復号するためのCipher

        // NODE: コンテンツタイプの指定
        public String contentType = "application/x-www-form-urlencoded ; charset=UTF-8";
        /**
         * contentType sets the Content-Type header and mediaType types the body; both default to
         * form encoding.
         */
        public MediaType mediaType = MEDIA_TYPE_WWW_FORM;

    }

    /**
     * value is a String for a JSON body, a byte[] for any other body, a File when file caching is
     * on, and null on failure or a non-200 code.
     */
    static class Response implements Serializable {
        public int code = -1;//HttpCode
        public Object value = null;//戻り値
        public String error = "";//エラー文字列。正常の場合は空文字を設定
    }

    interface HttpAsyncListener {
        void onCallback(Response response);
    }
}
