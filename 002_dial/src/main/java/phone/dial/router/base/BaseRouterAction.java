/*
 * Base class for handlers that route a JSON request from the web page by comparing the request's
 * "routerAction" value with this handler's own routerAction field. Each handler can hold a link to
 * a next handler, so handlers form a chain that a request walks until one matches or the link is
 * null. callNativeExec stores the fragment, the raw request and the callback in shared fields.
 */
package phone.dial.router.base;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;

/**
 * H5 js框架接口请求处理,基类
 * Description: H5 js框架接口请求处理转发,基类 采用if-else if方式转发js框架接口请求
 */
public abstract class BaseRouterAction {
	
	protected String mActionKey ;
	
	protected DIALHybridFragment mContext;

	protected String mJsonObj;

	protected DIALBridgeCallback mBridgeCallback;

	protected String routerAction;
	
	/**
	 * Next handler in the chain; null marks the end of the chain.
	 */
	protected BaseRouterAction mRouterActionHandler;

	
	/**
	 * router 接口 key
	 */
	public static final String ROUTER_ACTION_KEY = "routerAction";

	/**
	 * 空构造函数
	 */
	public BaseRouterAction() {
		
	}
	
	/**
	 * 带参构造函数
	 */
	
	public BaseRouterAction(BaseRouterAction routerActionHandler) {
		this.mRouterActionHandler = routerActionHandler;
	}


	/**
	 * Each handler parses the raw string again. A match returns true; otherwise the unchanged
	 * string goes to the next handler. Input that is not JSON, or that lacks the "routerAction"
	 * key, reaches the catch and returns false.
	 */
	public boolean chainResponsibilityTransmit(DIALHybridFragment context, String jsonObj,
			DIALBridgeCallback bridgeCallback) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObj);
			if (routerAction.equals(jsonObject.getString(ROUTER_ACTION_KEY))) {
				return true;
			} else if(mRouterActionHandler != null){
				mRouterActionHandler.chainResponsibilityTransmit(context, jsonObj, bridgeCallback);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only records its arguments, so mContext, mBridgeCallback and mJsonObj stay null until this
	 * has been called.
	 */
	public void callNativeExec(DIALHybridFragment context, String jsonObj,
			DIALBridgeCallback bridgeCallback) {
		this.mContext = context;
		this.mBridgeCallback = bridgeCallback;
		this.mJsonObj = jsonObj;
	}
	
	public String getActionKey(){
		return mActionKey;
	}
	
	public void setActionKey(String _key){
		mActionKey = _key;
	}
	
	public abstract void releaseRouterAction(String key);
}
