package phone.dial.network.asynchttpclient;

/**
 * android-async-http 1.4.4 的响应处理; 回调在创建它的线程的 Looper 上执行
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
