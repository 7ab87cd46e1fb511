/*
 * Wires three fixed handler chains as static fields when the class loads, with each handler built
 * around the one declared above it as its successor. Every constructor argument must already be
 * declared higher up, so reordering the fields changes or breaks the chains. The three Exec
 * methods hand a request to the head of one chain. The storage helpers read and change whatever
 * map LocalStorageRouterAction.getLocalStorage returns.
 */
package phone.dial.router.base;

import java.util.Map;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.action.AlertRouterAction;
import phone.dial.router.action.AppInfoRouterAction;
import phone.dial.router.action.BrowserRouterAction;
import phone.dial.router.action.ContactRouterAction;
import phone.dial.router.action.ControllerRouterAction;
import phone.dial.router.action.DatePickerRouterAction;
import phone.dial.router.action.DateTimeRouterAction;
import phone.dial.router.action.DeviceInfoRouterAction;
import phone.dial.router.action.DownLoadRouterAction;
import phone.dial.router.action.GpsRouterAction;
import phone.dial.router.action.HttpRequestRouterAction;
import phone.dial.router.action.ImagePickerRouterAction;
import phone.dial.router.action.LocalStorageRouterAction;
import phone.dial.router.action.NavBarRouterAction;
import phone.dial.router.action.NetworkStatusRouterAction;
import phone.dial.router.action.PhoneRouterAction;
import phone.dial.router.action.ProgressRouterAction;
import phone.dial.router.action.PullRefreshRouterAction;
import phone.dial.router.action.SensorRouterAction;
import phone.dial.router.action.SheetRouterAction;
import phone.dial.router.action.SmsRouterAction;
import phone.dial.router.action.ToastRouterAction;
import phone.dial.router.action.UpLoadRouterAction;

public class RouterActionManager {

	/**
	 * Tail of the first chain. Each field below, up to LocalStorage, wraps the one above it, so a
	 * request entering at LocalStorage is tried in the order LocalStorage, Gps, Sensor,
	 * ImagePicker, DateTime, DeviceInfo, AppInfo, Sms, Phone, Controller, PullRefresh, Contact,
	 * Browser and then NavBar.
	 */
	private static NavBarRouterAction mNavBarRouterAction = new NavBarRouterAction(
			null);

	private static BrowserRouterAction mBrowserRouterAction = new BrowserRouterAction(
			mNavBarRouterAction);

	private static ContactRouterAction mContactRouterAction = new ContactRouterAction(
			mBrowserRouterAction);

	private static PullRefreshRouterAction mPullRefreshRouterAction = new PullRefreshRouterAction(
			mContactRouterAction);

	private static ControllerRouterAction mControllerRouterAction = new ControllerRouterAction(
			mPullRefreshRouterAction);

	private static PhoneRouterAction mPhoneRouterAction = new PhoneRouterAction(
			mControllerRouterAction);

	private static SmsRouterAction mSmsRouterAction = new SmsRouterAction(
			mPhoneRouterAction);

	private static AppInfoRouterAction mAppInfoRouterAction = new AppInfoRouterAction(
			mSmsRouterAction);

	private static DeviceInfoRouterAction mDeviceInfoRouterAction = new DeviceInfoRouterAction(
			mAppInfoRouterAction);

	private static DateTimeRouterAction mDateTimeRouterAction = new DateTimeRouterAction(
			mDeviceInfoRouterAction);

	private static ImagePickerRouterAction mImagePickerRouterAction = new ImagePickerRouterAction(
			mDateTimeRouterAction);

	private static SensorRouterAction mSensorRouterAction = new SensorRouterAction(
			mImagePickerRouterAction);

	private static GpsRouterAction mGpsRouterAction = new GpsRouterAction(
			mSensorRouterAction);

	private static LocalStorageRouterAction mLocalStorageRouterAction = new LocalStorageRouterAction(
			mGpsRouterAction);

	/**
	 * Tail of the second chain. A request entering at NetworkStatus tries NetworkStatus,
	 * HttpRequest, UpLoad and then DownLoad.
	 */
	private static DownLoadRouterAction mDownLoadRouterAction = new DownLoadRouterAction(
			null);

	private static UpLoadRouterAction mUpLoadRouterAction = new UpLoadRouterAction(
			mDownLoadRouterAction);

	private static HttpRequestRouterAction mHttpRequestRouterAction = new HttpRequestRouterAction(
			mUpLoadRouterAction);

	private static NetworkStatusRouterAction mNetworkStatusRouterAction = new NetworkStatusRouterAction(
			mHttpRequestRouterAction);

	/**
	 * Tail of the third chain. A request entering at Progress tries Progress, DatePicker, Sheet,
	 * Alert and then Toast.
	 */
	private static ToastRouterAction mToastRouterAction = new ToastRouterAction(
			null);

	private static AlertRouterAction mAlertRouterAction = new AlertRouterAction(
			mToastRouterAction);

	private static SheetRouterAction mSheetRouterAction = new SheetRouterAction(
			mAlertRouterAction);

	private static DatePickerRouterAction mDatePickerRouterAction = new DatePickerRouterAction(
			mSheetRouterAction);

	private static ProgressRouterAction mProgressRouterAction = new ProgressRouterAction(
			mDatePickerRouterAction);

	/**
	 * Starts at the head of the first chain. The boolean from chainResponsibilityTransmit is
	 * dropped, so callers get no signal about whether any handler matched.
	 */
	public static void localRouterChainExec(DIALHybridFragment context,
			String jsonObj, DIALBridgeCallback bridgeCallback) {
		mLocalStorageRouterAction.chainResponsibilityTransmit(context, jsonObj,
				bridgeCallback);

	}

	public static void netWorkRouterChainExec(DIALHybridFragment context,
			String jsonObj, DIALBridgeCallback bridgeCallback) {
		mNetworkStatusRouterAction.chainResponsibilityTransmit(context,
				jsonObj, bridgeCallback);

	}

	public static void componentRouterChainExec(DIALHybridFragment context,
			String jsonObj, DIALBridgeCallback bridgeCallback) {
		mProgressRouterAction.chainResponsibilityTransmit(context, jsonObj,
				bridgeCallback);
	}

	/**
	 * Returns null both for a missing key and for a null map, so a caller cannot tell those two
	 * cases apart.
	 */
	public static String getStorageForKey(String key) {
		Map<String, String> localMap = LocalStorageRouterAction
				.getLocalStorage();
		if (localMap != null) {
			return localMap.get(key);
		}
		return null;
	}

	/**
	 * Puts into the map from getLocalStorage. When that map is null, the value is dropped without
	 * any error.
	 */
	public static void putStorage(String key, String value) {
		Map<String, String> localMap = LocalStorageRouterAction
				.getLocalStorage();
		if (localMap != null) {
			localMap.put(key, value);
		}
	}

	/**
	 * Removes the key from the map from getLocalStorage. A missing key or a null map leaves
	 * everything unchanged.
	 */
	public static void putRemoveStorage(String key) {
		Map<String, String> localMap = LocalStorageRouterAction
				.getLocalStorage();
		if (localMap != null) {
			localMap.remove(key);
		}
	}

	/**
	 * Empties the map from getLocalStorage; with a null map it does nothing.
	 */
	public static void putRemoveAllStorage() {
		Map<String, String> localMap = LocalStorageRouterAction
				.getLocalStorage();
		if (localMap != null) {
			localMap.clear();
		}
	}

}
