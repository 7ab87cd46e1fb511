/*
 * Lets the page hide the native navigation bar, or set its title and side texts, through the
 * bridge. Each request gets a new instance that is kept in actionMap and also handed to the
 * fragment with addReleaseAction. Unlike the one-shot actions, callNativeExec does not release
 * this instance. The bridge callback is passed on to setNavBar together with the texts.
 */
package phone.dial.router.action;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class NavBarRouterAction extends BaseRouterAction {

    public static final String NAVBAR_ROUTER_ACTION = "navBarAction";

    // 设置标题
    public static final String NAVBAR_TITLE = "title";
    // 设置左边文字
    public static final String NAVBAR_LEFT_TEXT = "leftText";
    // 设置右边文字
    public static final String NAVBAR_RIGHT_TEXT = "rightText";
    // 隐藏Bar
    public static final String NAVBAR_HIDDEN = "hidden";
    // 回调右边文字点击
    public static final String NAVBAR_CLICK_BTN_CALLBACK = "clickBtn";
    private static Map<String, NavBarRouterAction> actionMap;

    public NavBarRouterAction(){
        super();
    }

    /**
     * Chain-building constructor; it sets the action name and replaces the static actionMap with
     * an empty one, dropping any instances held in the previous map.
     */
    public NavBarRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = NAVBAR_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback) {
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            NavBarRouterAction navBarRouterAction = new NavBarRouterAction();
            navBarRouterAction.setActionKey(navBarRouterAction.toString());
            actionMap.put(navBarRouterAction.getActionKey(), navBarRouterAction);
            // Release of this instance is left to the fragment, since callNativeExec never calls
            // releaseRouterAction.
            dialHybridFragment.addReleaseAction(navBarRouterAction);
            navBarRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonObj, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonObj, callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonObj);
            // Only hidden equal to 1 hides the bar; 0 or any other number falls through and sets
            // the bar instead.
            if(jsonObject.has(NAVBAR_HIDDEN) && jsonObject.getInt(NAVBAR_HIDDEN) == 1){
                dialHybridFragment.hiddenNavBar();
            }else{
                // Fields that are absent are sent as empty strings, so {"title":"Home"} passes
                // that title with empty left and right texts.
                String topText = "";
                String leftText = "";
                String rightText = "";
                if(jsonObject.has(NAVBAR_TITLE)){
                    topText = jsonObject.getString(NAVBAR_TITLE);
                }
                if(jsonObject.has(NAVBAR_LEFT_TEXT)){
                    leftText = jsonObject.getString(NAVBAR_LEFT_TEXT);
                }
                if(jsonObject.has(NAVBAR_RIGHT_TEXT)){
                    rightText = jsonObject.getString(NAVBAR_RIGHT_TEXT);
                }
                dialHybridFragment.setNavBar(topText, leftText, rightText, callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }
}
