package phone.dial.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接收 web view 的字段。下拉刷新头部的文字: [0] 下拉, [1] 松开刷新, [2] 松开加载更多, [3] 刷新中;
 * 图标: [0] 拖动中, [1] 刷新中
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DIALHybridWebViewTag {

	/**
	 * Empty by default. When given, index 0 to 3 follow the title order listed above.
	 */
	int[] pullToRefreshTitleId() default {};

	/**
	 * Empty by default. When given, index 0 is dragging and 1 is refreshing.
	 */
	int[] pullToRefreshIconId() default {};
}
