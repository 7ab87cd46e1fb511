package phone.dial.api.annotation;

/**
 * CUSTOM: 子类自定义的 fragment, 其 {@link DIALHybridWebViewTag} 字段得到 web view
 */
public enum DIALHybridControllerType {
	/**
	 * The subclass's own fragment, whose field tagged DIALHybridWebViewTag receives the web view.
	 */
	CUSTOM
}
