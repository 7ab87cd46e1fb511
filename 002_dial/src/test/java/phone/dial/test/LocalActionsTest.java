/*
 * Each test sends one action to the "local" chain through act, with its arguments in a loose JSON
 * form. It then checks one of three outcomes: the object returned at once, an answer that arrives
 * later and is read with answer(), or the Intent the activity started, as recorded by
 * Robolectric's activity shadow. Device input is fed in after the action has started, through
 * Robolectric shadows of the location and sensor managers, a registered content provider and
 * dispatched touch events. Storage is checked both through the action and through
 * RouterActionManager's static methods, so the test proves the two share one store.
 */
package phone.dial.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.dial.router.base.RouterActionManager.getStorageForKey;
import static phone.dial.router.base.RouterActionManager.putRemoveAllStorage;
import static phone.dial.router.base.RouterActionManager.putRemoveStorage;
import static phone.dial.router.base.RouterActionManager.putStorage;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import phone.dial.api.DIALIntent;

/** The local chain: storage, device, pickers and the page's own controls. */
public class LocalActionsTest extends HybridTestBase {

	/**
	 * A null return means the action gave nothing at once; actions that answer later, such as
	 * gpsAction, are read afterwards through answer().
	 */
	private JSONObject local(String action, String more) throws Exception {
		return act("local", action, more);
	}

	/**
	 * Robolectric takes each Intent off its queue as it is read, so two calls see two different
	 * starts, and null means nothing more was started.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * When no activity was started for a result, this fails with a NullPointerException, so it is
	 * called only after an action that must start one.
	 */
	private Intent startedForResult() {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void localStorageSetsGetsAndDeletesTheStoreThatTheManagerSees() throws Exception {
		// The store is reached through RouterActionManager's static methods, not through this
		// activity, so it is emptied first to start from a known state.
		putRemoveAllStorage();
		assertNull(local("localStorageAction", "setItem:[{a:'1'},{b:'2'}]"));
		assertJson("{'value':'1'}", local("localStorageAction", "key:'a'"));
		assertEquals("2", getStorageForKey("b"));
		putStorage("c", "3");
		assertJson("{'value':'3'}", local("localStorageAction", "key:'c'"));
		// deleteItem:0 removes only the named key: a is gone and b is still 2.
		local("localStorageAction", "key:'a',deleteItem:0");
		assertNull(getStorageForKey("a"));
		assertEquals("2", getStorageForKey("b"));
		// deleteItem:1 clears more than the named key: c was put through the manager and never
		// named here, yet it is gone on the next lookup.
		local("localStorageAction", "key:'b',deleteItem:1");
		assertNull(getStorageForKey("b"));
		assertNull(local("localStorageAction", "key:'c'"));
		putStorage("d", "4");
		putRemoveStorage("d");
		assertNull(local("localStorageAction", "key:'d'"));
		putStorage("e", "5");
		putRemoveAllStorage();
		assertNull(local("localStorageAction", "key:'e'"));
	}

	@Test
	public void gpsAnswersALocationAndCloseStopsAllUpdates() throws Exception {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		assertNull(local("gpsAction", ""));
		// A second start before any fix is accepted and still gives nothing at once; the close
		// below must leave no listener, however many the two starts registered.
		assertNull(local("gpsAction", ""));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(2);
		location.setLatitude(1);
		location.setAltitude(3);
		shadowOf(manager).simulateLocation(location);
		idle();
		assertJson("{'longitude':2,'latitude':1,'altitude':3}", answer());
		local("gpsAction", "close:1");
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void sensorAnswersAccelerationAndCloseStopsIt() throws Exception {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager knows no sensors until one is added, so the accelerometer
		// is added before sensorAction asks for it.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(sensor);
		assertNull(local("sensorAction", ""));
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 3}).build());
		assertJson("{'x':1,'y':2,'z':3}", answer());
		local("sensorAction", "close:1");
		assertTrue(shadowOf(manager).getListeners().isEmpty());
	}

	@Test
	public void imagePickerStartsCameraOrGalleryAndAnswersTheCroppedImage() throws Exception {
		// type:0 asks for the camera. The crop starts at x 2, y 0 and is 2 by 2, so on the 4 by 4
		// bitmap returned below it takes the top right quarter (columns 2 to 3, rows 0 to 1),
		// which lies wholly inside the image.
		local("imagePickerAction", "type:0,startX:2,startY:0,width:2,height:2");
		Intent camera = startedForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertTrue(Base64.decode(answer().getString("image"), Base64.DEFAULT).length > 0);
		local("imagePickerAction", "type:1");
		Intent gallery = startedForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
	}

	@Test
	public void dateTimeAnswersToday() throws Exception {
		JSONObject now = local("dateTimeAction", "");
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), now.getInt("year"));
		// Calendar.MONTH counts from 0, so January is 0 here while the answer gives 1; hence the
		// added 1.
		assertEquals(today.get(Calendar.MONTH) + 1, now.getInt("month"));
		assertEquals(today.get(Calendar.DAY_OF_MONTH), now.getInt("day"));
	}

	@Test
	public void deviceInfoAnswersSystemAndScreen() throws Exception {
		JSONObject info = local("deviceInfoAction", "");
		assertEquals("Android " + Build.VERSION.RELEASE, info.getString("system"));
		assertEquals(Build.VERSION.SDK_INT, info.getInt("sdkVersion"));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
		assertTrue(info.getInt("screenHeight") > 0);
		assertTrue(info.has("statusBarHeight"));
	}

	@Test
	public void appInfoAnswersTheManifestsVersion() throws Exception {
		assertJson("{'packageName':'phone.dial.test','versionName':'1.0','versionCode':1,'appName':'DIAL'}",
				local("appInfoAction", ""));
	}

	@Test
	public void smsOpensTheMessageToAllNumbersOrOne() throws Exception {
		// An array of numbers is joined with commas after smsto:, so two numbers give
		// smsto:10086,10010; a single string is used as it stands, and body goes into the sms_body
		// extra.
		local("smsAction", "phoneNumber:['10086','10010'],body:'hi'");
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086,10010", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));
		local("smsAction", "phoneNumber:'10086'");
		assertEquals("smsto:10086", started().getDataString());
	}

	@Test
	public void phoneDial0OpensTheDialerAnd1CallsOnceConfirmed() throws Exception {
		local("phoneAction", "phoneNumber:'110',dial:0");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:110", dial.getDataString());
		// dial:1 starts nothing at once; the call starts only after the positive button of the
		// latest alert dialog is clicked and the main looper has idled.
		local("phoneAction", "phoneNumber:'110',dial:1");
		assertNull(started());
		getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Intent.ACTION_CALL, started().getAction());
	}

	@Test
	public void controllerOpensTheUrlInANewControllerAndCloses() throws Exception {
		local("controllerAction", "url:'hybrid:next.html'");
		Intent next = started();
		assertEquals(TestHybridController.class.getName(), next.getComponent().getClassName());
		assertEquals("hybrid:next.html", next.getStringExtra(DIALIntent.DIAL_URL));
		assertFalse(activity.isFinishing());
		local("controllerAction", "close:1");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullRefreshAnswersAPullFromTheTop() throws Exception {
		assertNull(local("pullRefreshAction", "mode:1"));
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// MotionEvent.obtain takes down time, event time, action, x, y and meta state, so the
			// down lands at y 0 and the move and up land at y 500: a downward drag of 500 pixels
			// from the top.
			webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 500, 0));
		}
		assertJson("{'dirction':1}", answer());
	}

	/** The contacts' phone numbers: one row, whatever is asked. */
	public static class Phones extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query gets the same single row, whatever URI, selection or order is asked for.
		 * MatrixCursor.addRow throws unless it gets exactly one value per column, so this works
		 * only when the caller asks for two columns, name first and number second.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {"Ann", "123"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void contactPicksAPhoneAndAnswersNameAndNumber() throws Exception {
		// The provider is registered under the contacts authority, so queries on
		// Phone.CONTENT_URI, including the picked row's URI, reach Phones.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		local("contactAction", "");
		Intent pick = startedForResult();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Phone.CONTENT_URI, pick.getData());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
		assertJson("{'name':'Ann','phoneNumber':'123'}", answer());
	}

	@Test
	public void browserOpensTheUrl() throws Exception {
		local("browserAction", "url:'https://example.com/a'");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a", view.getDataString());
	}

	@Test
	public void navBarShowsTheGivenButtonsAnswersTheRightOneAndHides() throws Exception {
		local("navBarAction", "title:'T',rightText:'R'");
		// The bar is taken as the first child of the fragment's root view; its children 0, 1 and 2
		// are the left button, the title and the right button, and no leftText was given, so the
		// left button is gone.
		ViewGroup bar = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, bar.getChildAt(0).getVisibility());
		assertEquals("T", ((TextView) bar.getChildAt(1)).getText().toString());
		bar.getChildAt(2).performClick();
		assertJson("{'clickBtn':1}", answer());
		local("navBarAction", "hidden:1");
		assertEquals(View.GONE, bar.getVisibility());
	}
}
