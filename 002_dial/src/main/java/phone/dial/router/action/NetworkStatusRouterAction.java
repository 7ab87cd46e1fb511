/*
 * Replies to the page with the device's current connection type as {"networkStatus": n}, where 0
 * means none, 1 mobile and 2 Wi-Fi. Each request makes a fresh instance and runs it. That instance
 * sends one callback, unless building the JSON fails, and releases itself before returning.
 */
package phone.dial.router.action;

import com.evsavo.zippackage.file.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class NetworkStatusRouterAction extends BaseRouterAction {

    public static final String NETWORK_STATUS_ROUTER_ACTION = "networkStatusAction";

    // "networkStatus":0-2 无网络,移动网络,wifi
    public static final String NETWORK_STATUS = "networkStatus";

    // 无网络
    public static final int NETWORK_STATUS_NONE = 0;
    //　移动网络
    public static final int NETWORK_STATUS_MONET = 1;
    // wifi
    public static final int NETWORK_STATUS_WIFI = 2;
    private static Map<String, NetworkStatusRouterAction> actionMap;

    public NetworkStatusRouterAction(){
        super();
    }

    /**
     * Chain-building constructor; it names the action and replaces the shared actionMap.
     */
    public NetworkStatusRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = NETWORK_STATUS_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            NetworkStatusRouterAction networkStatusRouterAction = new NetworkStatusRouterAction();
            networkStatusRouterAction.setActionKey(networkStatusRouterAction.toString());
            actionMap.put(networkStatusRouterAction.getActionKey(), networkStatusRouterAction);
            networkStatusRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonObj, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonObj, callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Wi-Fi is checked first, so when NetworkUtil reports both Wi-Fi and mobile as
            // connected the reply is 2.
            if (NetworkUtil.isWifiConnected(dialHybridFragment.getActivity())) {
                jsonObject.put(NETWORK_STATUS, NETWORK_STATUS_WIFI);
            }else if(NetworkUtil.isMobileConnected(dialHybridFragment.getActivity())){
                jsonObject.put(NETWORK_STATUS, NETWORK_STATUS_MONET);
            }else {
                jsonObject.put(NETWORK_STATUS, NETWORK_STATUS_NONE);
            }
            callback.callback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Release comes after the callback and also runs when a JSONException was caught.
        this.releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

}
