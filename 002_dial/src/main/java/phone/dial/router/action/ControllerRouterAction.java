/*
 * Bridge action that drives the hosting controller activity from the page. A "url" opens that
 * address in a new controller of the same class, and "close":1 finishes the current one. Each
 * accepted call is run by a fresh instance kept in a static map, which removes itself when done.
 * The page gets no answer.
 */
package phone.dial.router.action;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;
import phone.dial.api.DIALIntent;
import phone.dial.router.base.BaseRouterAction;

public class ControllerRouterAction extends BaseRouterAction {

    public static final String CONTROLLER_ROUTER_ACTION = "controllerAction";
    // 以当前控制器打开新的页面
    public static final String CONTROLLER_URL = "url";
    // 关闭当前控制器
    // "close":1
    public static final String CONTROLLER_CLOSE = "close";
    /**
     * Static and shared; each handler constructor replaces it with a new map.
     */
    private static Map<String, ControllerRouterAction> actionMap;

    public ControllerRouterAction(){
        super();
    }

    public ControllerRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = CONTROLLER_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            // A fresh instance per call, registered under its own toString() key.
            ControllerRouterAction controllerRouterAction = new ControllerRouterAction();
            controllerRouterAction.setActionKey(controllerRouterAction.toString());
            actionMap.put(controllerRouterAction.getActionKey(), controllerRouterAction);
            controllerRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonString, callback);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The host activity must be a DIALHybridController, or this cast throws
            // ClassCastException, which the catch below does not handle.
            DIALHybridController controller = (DIALHybridController) dialHybridFragment.getActivity();
            if(jsonObject.has(CONTROLLER_URL)){
                // controller.getClass() keeps subclasses: a page inside a subclass controller
                // opens the next page in that same subclass.
                dialHybridFragment.startActivity(new DIALIntent(controller, controller.getClass(),
                        jsonObject.getString(CONTROLLER_URL)));
            }
            // Close needs exactly 1. {"url":"b.html","close":1} starts the new page and then
            // finishes this one, which replaces the current page. A non-numeric value makes getInt
            // throw, and the catch below handles it.
            if(jsonObject.has(CONTROLLER_CLOSE) && jsonObject.getInt(CONTROLLER_CLOSE) == 1){
                controller.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Released whether or not parsing succeeded.
        this.releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

}
