/*
 * Uploads a local file to a URL named in the request and reports the server's reply through the
 * bridge callback. callNativeExec checks that url, uri and key are present and that FileUtil
 * places the file in the app's cache folder, then posts the file under the given key with
 * AsyncHttpClient. A file outside that folder goes straight to the handler's failure path.
 * HttpResponseHandler turns success or failure into one JSON shape with response, success (1 or 0)
 * and error, and its onFinish removes the action from the shared map, which is also reachable
 * through the fragment's release list.
 */
package phone.dial.router.action;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.network.asynchttpclient.AsyncHttpClient;
import phone.dial.network.asynchttpclient.AsyncHttpResponseHandler;
import phone.dial.network.asynchttpclient.RequestParams;
import phone.dial.router.base.BaseRouterAction;
import phone.dial.util.FileUtil;

public class UpLoadRouterAction extends BaseRouterAction {
	public static final String UP_LOAD_ROUTER_ACTION = "upLoadRouterAction";
	public static final String UP_LOAD_KEY = "key";
	public static final String UP_LOAD_URL = "url";
	public static final String UP_LOAD_URI = "uri";
	public static final String UP_LOAD_JSON_CALLBACK = "response";
	public static final String UP_LOAD_CALLBACK = "error";
	public static final String UP_LOAD_SUCCESS_CALLBACK = "success";
	private static final int UP_LOAD_FAIL = 0;
	private static final int UP_LOAD_SUCCESS = 1;
	/**
	 * Created only by the chain constructor, which must run before requests arrive.
	 */
	private static Map<String, UpLoadRouterAction> actionMap;
	
	//默认构造函数
	public UpLoadRouterAction() {}
	
	//包含父类action的构造函数
	public UpLoadRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		routerAction = UP_LOAD_ROUTER_ACTION;
		actionMap = new HashMap<String, UpLoadRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(
			DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj, bridgeCallback)) {
			UpLoadRouterAction action = new UpLoadRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			//该路由action需设置生命周期
			context.addReleaseAction(action);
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
			//上传key，路径，相对路径
			if (jsonObject.has(UP_LOAD_URL) && jsonObject.has(UP_LOAD_URI) && jsonObject.has(UP_LOAD_KEY)) {
				AsyncHttpClient client = new AsyncHttpClient();
				HttpResponseHandler handler = new HttpResponseHandler();
				File file = new File(jsonObject.getString(UP_LOAD_URI));
				// A file is sent only when FileUtil.isInCacheDir accepts it.
				if (FileUtil.isInCacheDir(context.getActivity(), file)) {
					client.post(jsonObject.getString(UP_LOAD_URL), 
							new RequestParams(jsonObject.getString(UP_LOAD_KEY), file), handler);
				} else {
					// Reuses the handler so the page gets the same failure JSON, e.g.
					// {"response":"","success":0,"error":"not in the cache folder: ..."}; content
					// is null, so response becomes "". onFinish is called by hand because no
					// request ran.
					handler.onFailure(new FileNotFoundException("not in the cache folder: " + file), null);
					handler.onFinish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}
	
	private class HttpResponseHandler extends AsyncHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
		}
		
	    @Override
	    public void onFinish() {
	    	super.onFinish();
	    	// Removes the entry once the request ends, on both the success and the failure path.
	    	releaseRouterAction(mActionKey);
	    }

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			JSONObject jsonObject = null;
			JSONArray jsonArray = null;
			// Parsing tries a JSON object first, then a JSON array, then falls back to the raw
			// text: "[1,2]" fails as an object, parses as an array, and is sent as
			// {"response":[1,2],"success":1,"error":""}.
			try {
				jsonObject = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					jsonArray = new JSONArray(content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			try {
				JSONObject responseJson = new JSONObject();
				if (jsonObject != null) {
					responseJson.put(UP_LOAD_JSON_CALLBACK, jsonObject);
				} else if (jsonArray != null) {
					responseJson.put(UP_LOAD_JSON_CALLBACK, jsonArray);
				} else {
					responseJson.put(UP_LOAD_JSON_CALLBACK, content.toString());
				}
				
				responseJson.put(UP_LOAD_SUCCESS_CALLBACK, UP_LOAD_SUCCESS);
				// error is an empty string on success, so the same three keys appear in both
				// outcomes.
				responseJson.put(UP_LOAD_CALLBACK, "");
				mBridgeCallback.callback(responseJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			super.onSuccess(statusCode, headers, content);
		}
		
		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			JSONObject jsonObject = null;
			JSONArray jsonArray = null;
			// content may be null, as on the cache-folder path, so parsing is skipped and response
			// falls back to "".
			if (content != null) {
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						jsonArray = new JSONArray(content);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			try {
				JSONObject responseJson = new JSONObject();
				if (jsonObject != null) {
					responseJson.put(UP_LOAD_JSON_CALLBACK, jsonObject);
				} else if (jsonArray != null) {
					responseJson.put(UP_LOAD_JSON_CALLBACK, jsonArray);
				} else {
					responseJson.put(UP_LOAD_JSON_CALLBACK, content != null ? content.toString() : "");
				}
				
				responseJson.put(UP_LOAD_SUCCESS_CALLBACK, UP_LOAD_FAIL);
				// If getMessage returns null, put removes the key, so error is absent from that
				// reply.
				responseJson.put(UP_LOAD_CALLBACK, error.getMessage());
				mBridgeCallback.callback(responseJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
