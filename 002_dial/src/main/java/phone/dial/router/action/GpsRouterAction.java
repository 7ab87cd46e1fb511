/*
 * Sends GPS position fixes to a hybrid page, or stops them when the request carries close set to
 * 1. The location manager and listener are static, so at most one listener registered here is
 * active at a time across all instances. A new request removes the previous listener before
 * registering its own, and a close request or releaseRouterAction removes whichever listener is
 * current. Each accepted request, close requests included, also gets a fresh action that is stored
 * in the shared map and registered with the fragment through addReleaseAction.
 */
package phone.dial.router.action;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class GpsRouterAction extends BaseRouterAction {

    public static final String GPS_ROUTER_ACTION = "gpsAction";

    public static final String GPS_CLOSE = "close";

    public static final String GPS_LONGITUDE_CALLBACK = "longitude";

    public static final String GPS_LATITUDE_CALLBACK = "latitude";

    public static final String GPS_ALTITUDE_CALLBACK = "altitude";

    /**
     * These are static so that a later request, a close request or a release on any instance can
     * reach the listener that an earlier request registered.
     */
    private static LocationManager mLocationManager;
    private static LocationListener mLocationListener;

    /**
     * Keyed by each action's toString value; each call of the chained constructor replaces the
     * map. Entries are removed only through releaseRouterAction.
     */
    private static Map<String, GpsRouterAction> actionMap;

    public GpsRouterAction() {
    }

    public GpsRouterAction(BaseRouterAction routerHandler) {
        super(routerHandler);
        routerAction = GPS_ROUTER_ACTION;
        actionMap = new HashMap<String, GpsRouterAction>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        if (super.chainResponsibilityTransmit(fragment, extra, bridgeCallback)) {
            GpsRouterAction action = new GpsRouterAction();
            action.setActionKey(action.toString());
            actionMap.put(action.getActionKey(), action);
            // The action is registered with the fragment because location updates keep arriving
            // until they are removed, and callNativeExec itself never releases the map entry.
            fragment.addReleaseAction(action);
            action.callNativeExec(fragment, extra, bridgeCallback);
        }
        // The method returns true even when the inherited check rejected the request.
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        super.callNativeExec(fragment, extra, bridgeCallback);
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // Only close equal to 1 stops updates. A close of 0 or any other number falls through
            // to starting new updates.
            if (jsonObject.has(GPS_CLOSE) && jsonObject.getInt(GPS_CLOSE) == 1) {
                if (mLocationManager != null && mLocationListener != null) {
                    mLocationManager.removeUpdates(mLocationListener);
                }
            } else {
                // One object is shared by every fix from this listener, so each callback
                // overwrites the previous longitude, latitude and altitude before sending.
                final JSONObject json = new JSONObject();
                // 再次请求时先移除上一个监听
                if (mLocationManager != null && mLocationListener != null) {
                    mLocationManager.removeUpdates(mLocationListener);
                }
                mLocationManager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
                mLocationListener = new LocationListener() {
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        try {
                            // Longitude and latitude are in degrees, and altitude is in metres.
                            json.put(GPS_LONGITUDE_CALLBACK, location.getLongitude());
                            json.put(GPS_LATITUDE_CALLBACK, location.getLatitude());
                            json.put(GPS_ALTITUDE_CALLBACK, location.getAltitude());
                            bridgeCallback.callback(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Asks the GPS provider for fixes at a minimum interval of 1000 ms and a minimum
                // distance of 0, so updates are not held back while the device stays still.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseRouterAction(String actionKey) {
        // This removes the current static listener, which may have been registered by a later
        // request than the one being released.
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        actionMap.remove(actionKey);
    }
}
