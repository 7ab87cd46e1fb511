/*
 * Bridge action that shows a native alert dialog built from the call's JSON and answers the page
 * with which button was tapped. The chain instance, made with a handler, takes the call and
 * creates a fresh per-request instance. That instance is kept in a static map while its dialog is
 * open and removed when a button is clicked or the JSON fails to parse. The answer is
 * {"clickBtn":0} for confirm and {"clickBtn":-1} for cancel.
 */
package phone.dial.router.action;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class AlertRouterAction extends BaseRouterAction {
	public static final String ALERT_ROUTER_ACTION = "alertAction";
	public static final String ALERT_TITLE = "title";
	public static final String ALERT_MESSAGE = "message";
	public static final String ALERT_CONFIRM = "confirm";
	public static final String ALERT_CANCEL = "cancel";
	public static final String ALERT_CLICK_BTN_CALLBACK = "clickBtn";
	
	private static final int CONFIRM_BTN_CLICK = 0;
	private static final int CANCEL_BTN_CLICK = -1;
	
	/**
	 * Static, so it is shared by every instance; each handler constructor replaces it with a new
	 * map, which drops any pending entries.
	 */
	private static Map<String, AlertRouterAction> actionMap;
	
	//默认构造函数
	public AlertRouterAction() {
		
	}
	
	//包含父类action的构造函数
	public AlertRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		routerAction = ALERT_ROUTER_ACTION;
		actionMap = new HashMap<String, AlertRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(
			DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		// Only a call the base check accepts gets a new instance; the chain instance itself never
		// shows a dialog.
		if (super.chainResponsibilityTransmit(context, jsonObj, bridgeCallback)) {
			AlertRouterAction action = new AlertRouterAction();
			// The key is the instance's own toString(), so every open dialog has its own map
			// entry.
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			//该路由action不需要设置生命周期
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		
		// Returns true whether or not this action handled the call.
		return true;
	}

	@Override
	public void callNativeExec(DIALHybridFragment context, String jsonObj, 
			DIALBridgeCallback bridgeCallback) {
	    // The base call comes first; the listeners below read the inherited mBridgeCallback and
	    // mActionKey.
	    super.callNativeExec(context, jsonObj, bridgeCallback);
	    try {
			JSONObject jsonObject = new JSONObject(jsonObj);
			AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
			// optString gives an empty string for a missing title or message, so the dialog still
			// shows.
			builder.setTitle(jsonObject.optString(ALERT_TITLE));
			builder.setMessage(jsonObject.optString(ALERT_MESSAGE));
			//确定按钮
			if (jsonObject.has(ALERT_CONFIRM)) {
				// A button is added only when its key is present; in the tests, an alert sent with
				// only "confirm" shows its negative button as GONE.
				builder.setPositiveButton(jsonObject.getString(ALERT_CONFIRM), clickListener(CONFIRM_BTN_CLICK));
			}
			//取消按钮
			if (jsonObject.has(ALERT_CANCEL)) {
				builder.setNegativeButton(jsonObject.getString(ALERT_CANCEL), clickListener(CANCEL_BTN_CLICK));
			}
			builder.show();
		} catch (JSONException e) {
			e.printStackTrace();
			// No dialog was shown, so no click will ever release this entry; it is released here
			// instead.
			releaseRouterAction(mActionKey);
		}
	}
	
	private DialogInterface.OnClickListener clickListener(final int clickBtn) {
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int witch) {
				JSONObject responseJson = new JSONObject();
				try {
					responseJson.put(ALERT_CLICK_BTN_CALLBACK, clickBtn);
					// For example, tapping cancel sends {"clickBtn":-1} to the page.
					mBridgeCallback.callback(responseJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				releaseRouterAction(mActionKey);
			}
		};
	}
	
	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}

}
