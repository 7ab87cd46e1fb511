/*
 * Gives the path of a private app directory, "dialhybridcache", and checks whether a file lies
 * inside the cache directory.
 */
package phone.dial.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	public static String getAppDir(Context context){
		return context.getApplicationContext().getDir("dialhybridcache", Context.MODE_PRIVATE).getPath();
	}

	// 文件是否在应用的缓存目录中, 下载与上传只用这个目录
	public static boolean isInCacheDir(Context context, File file) throws IOException {
		// The appended separator excludes the cache directory itself and siblings such as
		// "cache2"; canonical paths resolve "..".
		return file.getCanonicalPath().startsWith(context.getCacheDir().getCanonicalPath() + File.separator);
	}
}
