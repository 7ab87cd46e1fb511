/*
 * Binary response handler whose four-argument failure callback passes only the error and body on
 * to a two-argument onFailure, which subclasses override.
 */
package phone.dial.network.asynchttpclient;

import org.apache.http.Header;

/**
 * android-async-http 1.4.4 的二进制响应处理, 加上 onFailure(Throwable, byte[])
 */
public class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {

	public BinaryHttpResponseHandler(String[] allowedContentTypes) {
		super(allowedContentTypes);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
		// The status code and headers are dropped here, so the override sees only the error and
		// the body.
		onFailure(error, binaryData);
	}

	/**
	 * 请求失败或内容类型不允许; binaryData 为返回的内容, 没有时为 null
	 */
	@Deprecated
	public void onFailure(Throwable error, byte[] binaryData) {
	}
}
