/*
 * Static checks that a string starts with a given scheme prefix. Each check compiles a new pattern
 * made of the prefix followed by ".*", so only the prefix decides the result. A null argument
 * makes matcher throw.
 */
package phone.dial.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegularUtil {

	
	/**
	 * 校验是否符合js hybrid框架与native交互协议
	 * 
	 * @param checkString
	 * @return
	 */
	public static boolean regularDIALHybridProtocol(String checkString) {
		Pattern pattern = Pattern.compile("^dialhybrid://.*");
		Matcher matcher = pattern.matcher(checkString);
		return matcher.matches();
	}

	/**
	 * 校验是否符合Hybrid 本地页面协议
	 * 
	 * @param checkString
	 * @return
	 */
	public static boolean regularHybridUrl(String checkString) {
		// "hybrid:test_main.html", as built in TestMainActivity, passes; "HYBRID:x" fails because
		// no case flag is set.
		Pattern pattern = Pattern.compile("^hybrid:.*");
		Matcher matcher = pattern.matcher(checkString);
		return matcher.matches();
	}

	/**
	 * 校验是否符合native页面跳转协议
	 * 
	 * @param checkString
	 * @return
	 */
	public static boolean regularNativeUrl(String checkString) {
		Pattern pattern = Pattern.compile("^native:.*");
		Matcher matcher = pattern.matcher(checkString);
		return matcher.matches();
	}

	/**
	 * 校验是否是http或https地址
	 * 
	 * @param checkString
	 * @return
	 */
	public static boolean regularHttpUrl(String checkString) {
		// "https:x" and a bare "http:" both pass, while "httpx:" and "HTTP:" fail.
		Pattern pattern = Pattern.compile("^(http|https):.*");
		Matcher matcher = pattern.matcher(checkString);
		return matcher.matches();
	}

	/**
	 * 校验是否是tel地址
	 * 
	 * @param checkString
	 * @return
	 */
	public static boolean regularTelUrl(String checkString) {
		Pattern pattern = Pattern.compile("^tel:.*");
		Matcher matcher = pattern.matcher(checkString);
		return matcher.matches();
	}

}
