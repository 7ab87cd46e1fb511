/*
 * Opens the device's SMS composer for one or more numbers, with an optional body taken from the
 * request JSON. Each matching request gets its own action in the shared map, and callNativeExec
 * removes it at the end whether or not parsing failed, so nothing stays registered. A request
 * without phoneNumber does nothing beyond that removal.
 */
package phone.dial.router.action;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class SmsRouterAction extends BaseRouterAction {
	public static final String SMS_ROUTER_ACTION = "smsAction";
	public static final String SMS_PHONE_NUMBER = "phoneNumber";
	public static final String SMS_BODY = "body";
	/**
	 * Created only by the chain constructor, which must run before requests reach
	 * chainResponsibilityTransmit.
	 */
	private static Map<String, SmsRouterAction> actionMap;
	
	//默认构造函数
	public SmsRouterAction() {
		
	}
	
	//包含父类action的构造函数
	public SmsRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		routerAction = SMS_ROUTER_ACTION;
		actionMap = new HashMap<String, SmsRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(
			DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj, bridgeCallback)) {
			SmsRouterAction action = new SmsRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			//该路由action不需要设置生命周期
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		
		return true;
	}

	@Override
	public void callNativeExec(DIALHybridFragment context, String jsonObj, 
			DIALBridgeCallback bridgeCallback) {
	    super.callNativeExec(context, jsonObj, bridgeCallback);
	    try {
			JSONObject jsonObject = new JSONObject(jsonObj);
			//发送短信
			if (jsonObject.has(SMS_PHONE_NUMBER)) {
				// phoneNumber may be a JSON array or a single string; optJSONArray returns null
				// for the string form, which is then wrapped in a one-element array.
				JSONArray jsonArray = jsonObject.optJSONArray(SMS_PHONE_NUMBER);
				//单个号码可直接给出
				if (jsonArray == null) {
					jsonArray = new JSONArray().put(jsonObject.getString(SMS_PHONE_NUMBER));
				}
				// Numbers are joined with commas after the smsto scheme: ["111","222"] gives
				// "smsto:111,222", "111" gives "smsto:111", and an empty array leaves just
				// "smsto:".
				StringBuffer phoneNumber = new StringBuffer("smsto:");
				for (int i = 0; i < jsonArray.length(); i ++) {
					// The last number gets no trailing comma.
					if (i == jsonArray.length() - 1) {
						phoneNumber.append(jsonArray.optString(i));
					} else {
						phoneNumber.append(jsonArray.optString(i));
						phoneNumber.append(",");
					}
				}
				
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(phoneNumber.toString()));
				//短信内容
				if (jsonObject.has(SMS_BODY)) {
					// "sms_body" is the extra that SMS apps read as prefilled message text.
					intent.putExtra("sms_body", jsonObject.getString(SMS_BODY));
				}
				
				context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    // This runs after the try, so the action is dropped even when JSON parsing threw.
	    releaseRouterAction(mActionKey);
	}
	
	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}

}
