/*
 * Sends an HTTP GET or POST described by the page's JSON request and passes the response body back
 * through the bridge callback. When the inherited chain check accepts a request, a fresh action is
 * stored in the shared map and registered with the fragment for release. Its callNativeExec then
 * builds the parameters and starts the asynchronous call with an inner handler. That handler wraps
 * the body under response together with an error field, and on finish removes the action from the
 * map.
 */
package phone.dial.router.action;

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

public class HttpRequestRouterAction extends BaseRouterAction {

    public static final String HTTP_REQUEST_ROUTER_ACTION = "httpRequestRouterAction";

    public static final String HTTP_REQUEST_URL = "url";

    public static final String HTTP_REQUEST_METHOD = "method";

    public static final String HTTP_REQUEST_PARAMS = "params";

    public static final String HTTP_REQUEST_JSON_CALLBACK = "response";

    public static final String HTTP_REQUEST_ERROR_CALLBACK = "error";

    private static final String HTTP_REQUEST_METHOD_GET = "get";
    private static final String HTTP_REQUEST_METHOD_POST = "post";

    /**
     * Keyed by each action's toString value; each call of the chained constructor replaces the
     * map. The handler's onFinish removes the entry for a request that was sent.
     */
    private static Map<String, HttpRequestRouterAction> actionMap;

    public HttpRequestRouterAction() {
    }

    public HttpRequestRouterAction(BaseRouterAction routerHandler) {
        super(routerHandler);
        routerAction = HTTP_REQUEST_ROUTER_ACTION;
        actionMap = new HashMap<String, HttpRequestRouterAction>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        if (super.chainResponsibilityTransmit(fragment, extra, bridgeCallback)) {
            HttpRequestRouterAction action = new HttpRequestRouterAction();
            action.setActionKey(action.toString());
            actionMap.put(action.getActionKey(), action);
            // The action is also handed to the fragment, which covers requests that never start
            // and so never reach onFinish.
            fragment.addReleaseAction(action);
            action.callNativeExec(fragment, extra, bridgeCallback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        super.callNativeExec(fragment, extra, bridgeCallback);
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // Without a url, nothing is sent and no callback is made. The method is read with
            // getString, so a missing method throws; the exception is caught below, and again
            // nothing is sent.
            if (jsonObject.has(HTTP_REQUEST_URL)) {
                AsyncHttpClient client = new AsyncHttpClient();
                String method = jsonObject.getString(HTTP_REQUEST_METHOD);
                String url = jsonObject.getString(HTTP_REQUEST_URL);
                RequestParams params = null;
                if (jsonObject.has(HTTP_REQUEST_PARAMS)) {
                    params = getParam(jsonObject.getJSONArray(HTTP_REQUEST_PARAMS));
                }
                // The match is case-sensitive: only "get" and "post" send a request. "GET" or any
                // other value sends nothing and gives no callback.
                if (HTTP_REQUEST_METHOD_GET.equals(method)) {
                    client.get(url, params, new HttpResponseHandler());
                } else if (HTTP_REQUEST_METHOD_POST.equals(method)) {
                    client.post(url, params, new HttpResponseHandler());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only the first key of each array element, so [{"a":"1"},{"b":"2"}] becomes a=1 and b=2.
     * Each element must be a non-empty JSON object.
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


    @Override
    public void releaseRouterAction(String actionKey) {
        actionMap.remove(actionKey);
    }

    /**
     * This is an inner, non-static class so its callbacks can reach the enclosing action's
     * mActionKey and releaseRouterAction. Replies go through the inherited mBridgeCallback, not
     * the bridgeCallback parameter of callNativeExec.
     */
    private class HttpResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Releases the map entry when the handler's base class reports that the request has
            // finished, whether it succeeded or failed.
            releaseRouterAction(mActionKey);
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            // The body is tried first as a JSON object, then as a JSON array, and otherwise sent
            // as raw text. For a body of [1,2] the page gets {"response":[1,2],"error":""}.
            JSONObject json = null;
            JSONArray jsonArray = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    jsonArray = new JSONArray(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            try {
                JSONObject response = new JSONObject();
                if (json != null) {
                    response.put(HTTP_REQUEST_JSON_CALLBACK, json);
                } else if (jsonArray != null) {
                    response.put(HTTP_REQUEST_JSON_CALLBACK, jsonArray);
                } else {
                    response.put(HTTP_REQUEST_JSON_CALLBACK, content.toString());
                }
                // An empty error string marks the reply as a success for the page.
                response.put(HTTP_REQUEST_ERROR_CALLBACK, "");
                mBridgeCallback.callback(response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            // Both of these overloads only delegate to the superclass, which leaves its routing
            // between the onSuccess variants unchanged.
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            JSONObject json = null;
            JSONArray jsonArray = null;
            // The content can be null on failure; in that case response is sent as an empty
            // string.
            if (content != null) {
                try {
                    json = new JSONObject(content);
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
                JSONObject response = new JSONObject();
                if (json != null) {
                    response.put(HTTP_REQUEST_JSON_CALLBACK, json);
                } else if (jsonArray != null) {
                    response.put(HTTP_REQUEST_JSON_CALLBACK, jsonArray);
                } else {
                    response.put(HTTP_REQUEST_JSON_CALLBACK, content != null ? content.toString() : "");
                }
                // Android's JSONObject.put removes the key when the value is null, so a Throwable
                // without a message leaves error out of the reply.
                response.put(HTTP_REQUEST_ERROR_CALLBACK, error.getMessage());
                mBridgeCallback.callback(response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
