/*
 * Keeps an in-memory string map that the page can fill, read and delete through the bridge. Each
 * request makes a short-lived instance, registers it in actionMap, runs callNativeExec, and
 * releases it at the end of that call. The map is static and shared by all instances. The chain
 * constructor replaces it with an empty map, and getLocalStorage gives other native code access to
 * it.
 */
package phone.dial.router.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class LocalStorageRouterAction extends BaseRouterAction {

    public static final String LOCAL_STORAGE_ROUTER_ACTION = "localStorageAction";
    // set
    // "setItem":[{"key1":"hello"},{"key2":"world"}]
    public static final String LOCAL_STORAGE_SET_ITEM = "setItem";
    // get
    // "key":"key1"
    public static final String LOCAL_STORAGE_KEY = "key";
    public static final String LOCAL_STORAGE_VALUE = "value";
    // delete
    /**
     * "key":"key1","deleteItem":0
     */
    public static final String LOCAL_STORAGE_DELETE_ITEM = "deleteItem";
    public static final int LOCAL_STORAGE_DELETE = 0;
    public static final int LOCAL_STORAGE_DELETE_ALL = 1;
    private static Map<String, LocalStorageRouterAction> actionMap;
    /**
     * Null until the chain constructor runs; every instance and getLocalStorage share this one
     * map.
     */
    private static Map<String, String> localStorage;

    public LocalStorageRouterAction(){
        super();
    }

    public LocalStorageRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = LOCAL_STORAGE_ROUTER_ACTION;
        actionMap = new HashMap<>();
        localStorage = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            LocalStorageRouterAction localStorageRouterAction = new LocalStorageRouterAction();
            localStorageRouterAction.setActionKey(localStorageRouterAction.toString());
            actionMap.put(localStorageRouterAction.getActionKey(), localStorageRouterAction);
            localStorageRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonString, callback);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // setItem takes priority: when it is present, any key or deleteItem in the same
            // request is ignored.
            if(jsonObject.has(LOCAL_STORAGE_SET_ITEM)){
                JSONArray jsonArray = jsonObject.getJSONArray(LOCAL_STORAGE_SET_ITEM);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.optJSONObject(i);
                    // Only one key of each array object is read, so {"a":"1","b":"2"} stores a
                    // single pair; setting the same key again overwrites the earlier value.
                    Iterator<String> iterator = obj.keys();
                    String key = iterator.next();
                    if(localStorage != null){
                        localStorage.put(key, obj.optString(key));
                    }
                }
            }else{
                if(jsonObject.has(LOCAL_STORAGE_KEY)){
                    // get key of string
                    String key = jsonObject.optString(LOCAL_STORAGE_KEY);
                    // An empty key skips both get and delete, including a request to delete
                    // everything.
                    if(key != null && key.length() > 0){
                        if(jsonObject.has(LOCAL_STORAGE_DELETE_ITEM)){
                            int delete = jsonObject.optInt(LOCAL_STORAGE_DELETE_ITEM);
                            // 1 empties the whole map whatever key was given, 0 removes only that
                            // key, and any other number changes nothing.
                            if(delete == LOCAL_STORAGE_DELETE_ALL){
                                localStorage.clear();
                            }else if(delete == LOCAL_STORAGE_DELETE){
                                localStorage.remove(key);
                            }
                        }else{
                            // A key with no stored value sends no callback, so the page gets no
                            // reply rather than an empty value.
                            String value = localStorage.get(key);
                            if(value != null){
                                JSONObject returnObject = new JSONObject();
                                try{
                                    returnObject.put(LOCAL_STORAGE_VALUE, value);
                                    callback.callback(returnObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Release runs on every path, including after a caught JSONException.
        this.releaseRouterAction(mActionKey);
    }

    /**
     * Returns the shared map itself, not a copy, so changes made through it are visible to the
     * bridge; it is null before the chain constructor has run.
     */
    public static Map<String, String> getLocalStorage(){
        return localStorage;
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

}
