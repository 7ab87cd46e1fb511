package phone.dial.network.asynchttpclient;

/**
 * android-async-http 1.4.4 的客户端
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
