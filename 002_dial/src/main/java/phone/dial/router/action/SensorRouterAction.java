/*
 * Streams accelerometer readings to the page. Each matching request creates a fresh action,
 * records it in the shared map, registers it with the fragment for release and then runs
 * callNativeExec. Opening the sensor registers one listener that sends x, y and z through the
 * bridge callback on every sensor change, and a request with close set to 1 unregisters it.
 * Manager, sensor and listener are static, so at most one listener is active across all instances,
 * and every open, close or release acts on that shared one.
 */
package phone.dial.router.action;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class SensorRouterAction extends BaseRouterAction {
	public static final String SENSOR_ROUTER_ACTION = "sensorAction";
	public static final String SENSOR_CLOSE = "close";
	public static final String SENSOR_X_CALLBACK = "x";
	public static final String SENSOR_Y_CALLBACK = "y";
	public static final String SENSOR_Z_CALLBACK = "z";
	/**
	 * Static and shared by all instances; the three fields are set together on each open and are
	 * checked together before unregistering.
	 */
	private static SensorManager mSensorManager;
	private static Sensor mSensor;
	private static SensorEventListener mSensorEventListener;
	/**
	 * Keyed by actionKey and created only by the chain constructor, so that constructor must run
	 * before any request reaches chainResponsibilityTransmit, or put throws a
	 * NullPointerException.
	 */
	private static Map<String, SensorRouterAction> actionMap;
	
	//默认构造函数
	public SensorRouterAction() {
		
	}
	
	//包含父类action的构造函数
	public SensorRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		routerAction = SENSOR_ROUTER_ACTION;
		actionMap = new HashMap<String, SensorRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(
			DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		// The method returns true whether or not this base check passed.
		if (super.chainResponsibilityTransmit(context, jsonObj, bridgeCallback)) {
			SensorRouterAction action = new SensorRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			//该路由action需要设置生命周期
			context.addReleaseAction(action);
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		
		return true;
	}

	@Override
	public void callNativeExec(DIALHybridFragment context, String jsonObj, 
			DIALBridgeCallback bridgeCallback) {
	    super.callNativeExec(context, jsonObj, bridgeCallback);
	    try {
			JSONObject jsonObject = new JSONObject(jsonObj);
			//关闭重力感应
			if (jsonObject.has(SENSOR_CLOSE) && jsonObject.getInt(SENSOR_CLOSE) == 1) {
				if (mSensorManager != null && mSensor != null && mSensorEventListener != null) {
					mSensorManager.unregisterListener(mSensorEventListener, mSensor);
				}
			} else {
				final JSONObject responseJson = new JSONObject();
				//再次开启时先注销上一个监听
				if (mSensorManager != null && mSensor != null && mSensorEventListener != null) {
					mSensorManager.unregisterListener(mSensorEventListener, mSensor);
				}
				
				mSensorManager = (SensorManager) context.getActivity().getSystemService(Context.SENSOR_SERVICE);
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				
				mSensorEventListener = new SensorEventListener() {

					@Override
					public void onSensorChanged(SensorEvent event) {
						try {
							// One responseJson is reused for every event and put overwrites the
							// three keys, so each callback carries only the latest reading, e.g.
							// {"x":0.1,"y":9.8,"z":0.2}.
							responseJson.put(SENSOR_X_CALLBACK, event.values[0]);
							responseJson.put(SENSOR_Y_CALLBACK, event.values[1]);
							responseJson.put(SENSOR_Z_CALLBACK, event.values[2]);
							bridgeCallback.callback(responseJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
						
					}
				};
				mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void releaseRouterAction(String actionKey) {
		// Unregisters the shared listener whatever actionKey is passed.
		if (mSensorManager != null && mSensor != null && mSensorEventListener != null) {
			mSensorManager.unregisterListener(mSensorEventListener, mSensor);
		}
		
		actionMap.remove(actionKey);
	}

}
