package phone.dial.util;

import android.content.Context;

public class FileUtil {
	public static String getAppDir(Context context){
		return context.getApplicationContext().getDir("dialhybridcache", Context.MODE_PRIVATE).getPath();
	}
}
