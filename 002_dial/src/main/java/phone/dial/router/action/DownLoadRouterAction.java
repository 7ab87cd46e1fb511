/*
 * Downloads a file for a hybrid page and writes it to a path inside the app's cache directory,
 * then reports the outcome through the bridge callback as a success flag. An accepted request gets
 * a fresh action that is stored in the shared static map and handed to the fragment through
 * addReleaseAction. Its callNativeExec parses url, uri, contentTypes and optional params from the
 * request JSON and starts an asynchronous GET with a BinaryHttpResponseHandler. The handler's
 * onSuccess writes the bytes and replies with success 1; onFailure, also reached from write
 * errors, replies with success 0.
 */
package phone.dial.router.action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.network.asynchttpclient.AsyncHttpClient;
import phone.dial.network.asynchttpclient.BinaryHttpResponseHandler;
import phone.dial.network.asynchttpclient.RequestParams;
import phone.dial.router.base.BaseRouterAction;
import phone.dial.util.FileUtil;

public class DownLoadRouterAction extends BaseRouterAction {

    public static final String DOWN_LOAD_ROUTER_ACTION = "downLoadRouterAction";

    public static final String DOWN_LOAD_URL = "url";

    public static final String DOWN_LOAD_PARAMS = "params";

    public static final String DOWN_LOAD_URI = "uri";

    public static final String DOWN_LOAD_CONTENT_TYPES = "contentTypes";

    public static final String DOWN_LOAD_CALLBACK = "error";

    public static final String DOWN_LOAD_SUCCESS_CALLBACK = "success";

    /**
     * These are the values sent under the success key: 0 for a failed download or write, and 1 for
     * a file that was written.
     */
    private static final int DOWN_LOAD_FAIL = 0;
    private static final int DOWN_LOAD_SUCCESS = 1;

    /**
     * Keyed by each action's toString value; each call of the chained constructor replaces the
     * map. The handlers below never remove an entry, so release relies on the fragment calling
     * releaseRouterAction.
     */
    private static Map<String, DownLoadRouterAction> actionMap;

    public DownLoadRouterAction() {
    }

    public DownLoadRouterAction(BaseRouterAction routerHandler) {
        super(routerHandler);
        routerAction = DOWN_LOAD_ROUTER_ACTION;
        actionMap = new HashMap<String, DownLoadRouterAction>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        if (super.chainResponsibilityTransmit(fragment, extra, bridgeCallback)) {
            DownLoadRouterAction action = new DownLoadRouterAction();
            action.setActionKey(action.toString());
            actionMap.put(action.getActionKey(), action);
            // The action is registered with the fragment because the download finishes
            // asynchronously, after callNativeExec has already returned.
            fragment.addReleaseAction(action);
            action.callNativeExec(fragment, extra, bridgeCallback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment fragment, String extra, final DIALBridgeCallback bridgeCallback) {
        super.callNativeExec(fragment, extra, bridgeCallback);
        try {
            final JSONObject jsonObject = new JSONObject(extra);
            // The request needs url, uri and contentTypes. If any one is missing, the method
            // returns without starting a download and without any callback to the page.
            if (!jsonObject.has(DOWN_LOAD_URL) || !jsonObject.has(DOWN_LOAD_URI)
                    || !jsonObject.has(DOWN_LOAD_CONTENT_TYPES)) {
                return;
            }
            JSONArray contentTypesArray = jsonObject.getJSONArray(DOWN_LOAD_CONTENT_TYPES);
            // The JSON array is copied into a String array for BinaryHttpResponseHandler.
            // optString turns a null element into an empty string.
            String[] contentTypes = new String[contentTypesArray.length()];
            for (int i = 0; i < contentTypesArray.length(); i++) {
                contentTypes[i] = contentTypesArray.optString(i);
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // This stays null when the request has no params key, and is passed to client.get as
            // null.
            RequestParams params = null;
            if (jsonObject.has(DOWN_LOAD_PARAMS)) {
                params = getParam(jsonObject.getJSONArray(DOWN_LOAD_PARAMS));
            }
            client.get(jsonObject.getString(DOWN_LOAD_URL), params, new BinaryHttpResponseHandler(contentTypes) {
                @Override
                public void onSuccess(byte[] binaryData) {
                    super.onSuccess(binaryData);
                    FileOutputStream fos = null;
                    try {
                        // The target path is read again from the captured request JSON once the
                        // data has arrived.
                        File file = new File(jsonObject.getString(DOWN_LOAD_URI));
                        // The file must lie in the activity's cache directory, as
                        // FileUtil.isInCacheDir judges it. Otherwise the IOException below goes to
                        // onFailure, and the page gets success 0 with nothing written.
                        if (!FileUtil.isInCacheDir(mContext.getActivity(), file)) {
                            throw new IOException("not in the cache folder: " + file);
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // Passing false truncates an existing file instead of appending to it.
                        fos = new FileOutputStream(file, false);
                        fos.write(binaryData);
                        JSONObject json = new JSONObject();
                        // The page gets {"success":1} right after the write, before the finally
                        // block flushes and closes the stream.
                        json.put(DOWN_LOAD_SUCCESS_CALLBACK, DOWN_LOAD_SUCCESS);
                        bridgeCallback.callback(json.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        onFailure(e, binaryData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e, binaryData);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                @Deprecated
                public void onFailure(Throwable error, byte[] content) {
                    super.onFailure(error, content);
                    try {
                        JSONObject json = new JSONObject();
                        // A failure reaches the page as {"success":0}, with no error detail.
                        json.put(DOWN_LOAD_SUCCESS_CALLBACK, DOWN_LOAD_FAIL);
                        bridgeCallback.callback(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseRouterAction(String actionKey) {
        actionMap.remove(actionKey);
    }

    /**
     * Turns a JSON array of single-key objects into request parameters, using only the first key
     * each object yields. For example, [{"a":"1"},{"b":"2"}] gives a=1 and b=2. Each element must
     * be a non-empty JSON object.
     */
    private RequestParams getParam(JSONArray jsonArray) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            String key = json.keys().next();
            try {
                params.put(key, json.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
