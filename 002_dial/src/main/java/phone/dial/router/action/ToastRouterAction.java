/*
 * Shows a short toast with the message from the request JSON, then drops the action from the
 * shared map straight away. Each matching request builds a new action, registers it under its key
 * and runs it synchronously, so the entry exists only during callNativeExec.
 */
package phone.dial.router.action;

import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class ToastRouterAction extends BaseRouterAction {
	public static final String TOAST_ROUTER_ACTION = "toastAction";
	public static final String TOAST_MESSAGE = "message";
	/**
	 * Created only by the chain constructor, which must run before requests reach
	 * chainResponsibilityTransmit.
	 */
	private static Map<String, ToastRouterAction> actionMap;
	
	//默认构造函数
	public ToastRouterAction() {
		
	}
	
	//包含父类action的构造函数
	public ToastRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		routerAction = TOAST_ROUTER_ACTION;
		actionMap = new HashMap<String, ToastRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(
			DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj, bridgeCallback)) {
			ToastRouterAction action = new ToastRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			//该路由action不需要设置生命周期
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		
		// Returns true whether or not the base check matched.
		return true;
	}

	@Override
	public void callNativeExec(DIALHybridFragment context, String jsonObj, 
			DIALBridgeCallback bridgeCallback) {
	    super.callNativeExec(context, jsonObj, bridgeCallback);
	    try {
			JSONObject jsonObject = new JSONObject(jsonObj);
			//Toast内容
			if (jsonObject.has(TOAST_MESSAGE)) {
				// A request without message shows nothing and is still released.
				Toast.makeText(context.getActivity(), jsonObject.getString(TOAST_MESSAGE), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    // This is outside the try, so release happens even when the JSON is invalid.
	    releaseRouterAction(mActionKey);
	}
	
	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}

}
