/*
 * Shows a native list dialog built from the request JSON: items become selectable rows and an
 * optional cancel string becomes the negative button. Picking a row calls back {"clickBtn":
 * index}, the cancel button calls back with -1, and dismissing with the back key or by touching
 * outside sends nothing. Each of these paths removes the action from the shared map, as does a
 * JSON error before the dialog shows. The action is not registered with the fragment's release
 * list, so the dialog's own listeners do all the cleanup.
 */
package phone.dial.router.action;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class SheetRouterAction extends BaseRouterAction {
	public static final String SHEET_ROUTER_ACTION = "sheetAction";
	public static final String SHEET_CANCEL = "cancel";
	public static final String SHEET_ITEMS = "items";
	public static final String SHEET_CLICK_BTN_CALLBACK = "clickBtn";
	
	/**
	 * Sent as clickBtn for the cancel button so it cannot clash with row indexes, which start at
	 * 0.
	 */
	private static final int CANCEL_BTN_CLICK = -1;
	
	/**
	 * Created only by the chain constructor, which must run before requests arrive.
	 */
	private static Map<String, SheetRouterAction> actionMap;
	
	//默认构造函数
	public SheetRouterAction() {
		
	}
	
	//包含父类action的构造函数
	public SheetRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		routerAction = SHEET_ROUTER_ACTION;
		actionMap = new HashMap<String, SheetRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(
			DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj, bridgeCallback)) {
			SheetRouterAction action = new SheetRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			//该路由action不需要设置生命周期
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		
		// Returns true whether or not the base check matched.
		return true;
	}

	@Override
	public void callNativeExec(final DIALHybridFragment context, final String jsonObj, 
			final DIALBridgeCallback bridgeCallback) {
	    super.callNativeExec(context, jsonObj, bridgeCallback);
	    try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
			JSONObject jsonObject = new JSONObject(jsonObj);
			//系统对话框取消按钮
			if (jsonObject.has(SHEET_CANCEL)) {
				builder.setNegativeButton(jsonObject.getString(SHEET_CANCEL), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int witch) {
						JSONObject responseJson = new JSONObject();
						try {
							responseJson.put(SHEET_CLICK_BTN_CALLBACK, CANCEL_BTN_CLICK);
							bridgeCallback.callback(responseJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						releaseRouterAction(mActionKey);
					}
				});
			}
			
			//系统对话框按钮
			if (jsonObject.has(SHEET_ITEMS)) {
				JSONArray jsonArray = jsonObject.getJSONArray(SHEET_ITEMS);
				// The array is copied into a String[] because setItems takes a plain array;
				// optString converts each entry to text instead of throwing on a non-string entry.
				String[] items = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i ++) {
					items[i] = jsonArray.optString(i);
				}
				builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int witch) {
						JSONObject responseJson = new JSONObject();
						try {
							// witch is the 0-based row: with items ["A","B"], tapping B sends
							// {"clickBtn":1}.
							responseJson.put(SHEET_CLICK_BTN_CALLBACK, witch);
							bridgeCallback.callback(responseJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						releaseRouterAction(mActionKey);
					}
				});
			}
			
			//返回键或点击外部取消时释放
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					releaseRouterAction(mActionKey);
				}
			});
			
			builder.show();
		} catch (JSONException e) {
			e.printStackTrace();
			// No dialog was shown, so no listener will release the action; it is released here
			// instead.
			releaseRouterAction(mActionKey);
		}
	}
	
	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}

}
