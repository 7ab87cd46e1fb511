/*
 * Collects device details through DeviceInfoUtil and returns them at once as one JSON object
 * through the bridge callback. The details are the system, the SDK version, the status bar height
 * and the screen width and height. The chain check, the fresh action stored in the shared static
 * map, and the release at the end of callNativeExec follow the same pattern as the date and time
 * action.
 */
package phone.dial.router.action;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;
import phone.dial.util.DeviceInfoUtil;

public class DeviceInfoRouterAction extends BaseRouterAction {

    public static final String DEVICE_INFO_ROUTER_ACTION = "deviceInfoAction";

    public static final String DEVICE_INFO_SYSTEM_CALLBACK = "system";

    public static final String DEVICE_INFO_SDK_VERSION_CALLBACK = "sdkVersion";

    public static final String DEVICE_INFO_SCREEN_WIDTH_CALLBACK = "screenWidth";

    public static final String DEVICE_INFO_SCREEN_HEIGHT_CALLBACK = "screenHeight";

    public static final String DEVICE_INFO_STATUS_BAR_HEIGHT_CALLBACK = "statusBarHeight";

    /**
     * Keyed by each action's toString value. An entry is removed before callNativeExec returns,
     * and each call of the chained constructor replaces the map.
     */
    private static Map<String, DeviceInfoRouterAction> actionMap;

    public DeviceInfoRouterAction() {
    }

    public DeviceInfoRouterAction(BaseRouterAction routerHandler) {
        super(routerHandler);
        routerAction = DEVICE_INFO_ROUTER_ACTION;
        actionMap = new HashMap<String, DeviceInfoRouterAction>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        if (super.chainResponsibilityTransmit(fragment, extra, bridgeCallback)) {
            DeviceInfoRouterAction action = new DeviceInfoRouterAction();
            action.setActionKey(action.toString());
            actionMap.put(action.getActionKey(), action);
            action.callNativeExec(fragment, extra, bridgeCallback);
        }
        // The method returns true whether or not the inherited check accepted the request.
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        super.callNativeExec(fragment, extra, bridgeCallback);
        JSONObject json = new JSONObject();
        try {
            json.put(DEVICE_INFO_SYSTEM_CALLBACK, DeviceInfoUtil.getSystem());
            json.put(DEVICE_INFO_SDK_VERSION_CALLBACK, DeviceInfoUtil.getSdkVersion());
            // The status bar height and the screen size are both measured against the fragment's
            // activity, so the fragment must be attached to an activity when this runs.
            json.put(DEVICE_INFO_STATUS_BAR_HEIGHT_CALLBACK, DeviceInfoUtil.getStatusBar(fragment.getActivity()));
            Point p = DeviceInfoUtil.getScreenSize(fragment.getActivity());
            // The Point's x is written as the screen width and its y as the screen height.
            json.put(DEVICE_INFO_SCREEN_WIDTH_CALLBACK, p.x);
            json.put(DEVICE_INFO_SCREEN_HEIGHT_CALLBACK, p.y);
            bridgeCallback.callback(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The entry is released even after a JSONException; in that case the page receives
        // nothing.
        releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String actionKey) {
        actionMap.remove(actionKey);
    }
}
