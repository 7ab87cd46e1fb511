/*
 * Request parameters with an extra constructor that puts one file under a key as soon as the
 * object is built.
 */
package phone.dial.network.asynchttpclient;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * android-async-http 1.4.4 的请求参数, 加上以 multipart 上传一个文件的构造函数
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
	}

	public RequestParams(String key, File file) {
		super();
		try {
			put(key, file);
		} catch (FileNotFoundException e) {
			// A missing file is only printed, and the params are left without that entry.
			e.printStackTrace();
		}
	}
}
