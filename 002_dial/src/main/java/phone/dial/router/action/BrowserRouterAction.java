/*
 * Bridge action that opens the call's "url" in an outside app through an ACTION_VIEW intent. A
 * fresh instance registered in the static map handles each accepted call and removes itself
 * straight away. The page gets no answer on success or on failure.
 */
package phone.dial.router.action;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class BrowserRouterAction extends BaseRouterAction {

    public static final String BROWSER_ROUTER_ACTION = "browserAction";
    // 系统浏览器打开的地址
    public static final String BROWSER_URL = "url";
    /**
     * Static and shared; each handler constructor replaces it with a new map.
     */
    private static Map<String, BrowserRouterAction> actionMap;

    public BrowserRouterAction(){
        super();
    }

    public BrowserRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = BROWSER_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            // A separate instance per call keeps the chain instance's state apart from each
            // request.
            BrowserRouterAction browserRouterAction = new BrowserRouterAction();
            browserRouterAction.setActionKey(browserRouterAction.toString());
            actionMap.put(browserRouterAction.getActionKey(), browserRouterAction);
            browserRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonString, callback);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Without a "url" key nothing is started, and the call still ends normally.
            if(jsonObject.has(BROWSER_URL)){
                // The string is handed to Uri.parse unchanged, so the system picks whichever app
                // handles that scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString(BROWSER_URL)));
                dialHybridFragment.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Released at once, because nothing comes back from the outside app.
        this.releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

}
