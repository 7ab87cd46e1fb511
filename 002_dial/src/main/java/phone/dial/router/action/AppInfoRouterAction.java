/*
 * Bridge action that answers the page with this app's package name, version name, version code and
 * label as one JSON object. The chain instance passes each accepted call to a fresh instance. That
 * instance is stored in a static map, does its work at once and removes itself, so the entry lives
 * only for the duration of the call.
 */
package phone.dial.router.action;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class AppInfoRouterAction extends BaseRouterAction {

    public static final String APP_INFO_ROUTER_ACTION = "appInfoAction";

    public static final String APP_INFO_PACKAGE_NAME_CALLBACK = "packageName";

    public static final String APP_INFO_VERSION_NAME_CALLBACK = "versionName";

    public static final String APP_INFO_VERSION_CODE_CALLBACK = "versionCode";

    public static final String APP_INFO_APP_NAME_CALLBACK = "appName";

    /**
     * Static and shared; each handler constructor replaces it with an empty map.
     */
    private static Map<String, AppInfoRouterAction> actionMap;

    public AppInfoRouterAction() {
    }

    public AppInfoRouterAction(BaseRouterAction mHandler) {
        super(mHandler);
        routerAction = APP_INFO_ROUTER_ACTION;
        actionMap = new HashMap<String, AppInfoRouterAction>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        if (super.chainResponsibilityTransmit(fragment, extra, bridgeCallback)) {
            // The new instance is registered under its own toString() key before it runs.
            AppInfoRouterAction action = new AppInfoRouterAction();
            action.setActionKey(action.toString());
            actionMap.put(action.getActionKey(), action);
            action.callNativeExec(fragment, extra, bridgeCallback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        super.callNativeExec(fragment, extra, bridgeCallback);
        Activity activity = fragment.getActivity();
        PackageManager packageManager = activity.getPackageManager();
        JSONObject json = new JSONObject();
        try {
            // Flags 0 ask for the basic package info, which already holds the name, both version
            // fields and applicationInfo.
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            json.put(APP_INFO_PACKAGE_NAME_CALLBACK, packageInfo.packageName);
            json.put(APP_INFO_VERSION_NAME_CALLBACK, packageInfo.versionName);
            // versionCode goes in as a JSON number, while versionName is a string.
            json.put(APP_INFO_VERSION_CODE_CALLBACK, packageInfo.versionCode);
            // loadLabel resolves the app's label through the PackageManager, for example from a
            // string resource.
            json.put(APP_INFO_APP_NAME_CALLBACK, packageInfo.applicationInfo.loadLabel(packageManager).toString());
            bridgeCallback.callback(json.toString());
        } catch (PackageManager.NameNotFoundException e) {
            // On either failure no answer is sent, so the page's callback is never called.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on success and failure alike, so the map never keeps this instance.
        releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String actionKey) {
        actionMap.remove(actionKey);
    }
}
