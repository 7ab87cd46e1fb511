/*
 * Tests drive the ESHW Bluetooth API through Robolectric's Bluetooth shadows. setUp turns on BLE,
 * binds the real BleConnectService binder and records each listener event in ev. The helpers start
 * Bluetooth, feed scan sightings and link a device: they wait for the connect thread, build a GATT
 * service with a read/notify characteristic and a write characteristic, and report the connection.
 * Each test then checks events, scan callbacks, written bytes, bindings or pool state. After each
 * step the main looper is idled so that posted work runs before the asserts.
 */
package com.evsavo.eshw;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.*;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.evsavo.eshw.api.nativeinter.bluetooth.*;
import com.evsavo.eshw.api.ui.*;
import com.evsavo.eshw.connect.ConnectFactory;
import com.evsavo.eshw.connect.ConnectPool;
import com.evsavo.eshw.connect.ConnectStatus;
import com.evsavo.eshw.connect.ble.*;
import com.evsavo.eshw.connect.config.BleConnectConfig;
import com.evsavo.eshw.test.MainActivity;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBluetoothDevice;

import phone.dial.api.DIALIntent;

/**
 * The ESHW jobs through the app's own path (ESHWBluetoothApi, BleConnectManager,
 * BleConnectService, BleConnectTask); Robolectric's Bluetooth shadows play the radio.
 */
@RunWith(RobolectricTestRunner.class)
public class ESHWTest {
    /**
     * U is the Bluetooth base UUID suffix, so S, R and W are the full forms of the service, read
     * and write ids. AB is the listener event for a read of "AB": the text, a newline, then each
     * byte in hex followed by a space (41, 42).
     */
    static final String N = "Band", A = "00:11:22:33:44:55", U = "-0000-1000-8000-00805f9b34fb",
            S = "0000ffe0" + U, R = "0000ffe1" + U, W = "0000ffe2" + U, AB = "AB\n41 42 ";
    /**
     * JUnit makes a new instance for each test, so the recorded events and the read characteristic
     * start fresh each time.
     */
    Application app = RuntimeEnvironment.getApplication();
    ESHWBluetoothApi api = new ESHWBluetoothApi();
    BleConnectConfig cfg = new BleConnectConfig(N, A, S, R, W);
    BluetoothDevice dev = ShadowBluetoothDevice.newInstance(A);
    BluetoothGattCharacteristic rd = new BluetoothGattCharacteristic(UUID.fromString(R), PROPERTY_READ | PROPERTY_NOTIFY, 0);
    List<String> ev = new ArrayList<>();
    BleConnectService service;
    BluetoothGatt gatt;

    @Before
    public void setUp() {
        // Without the BLE feature startBluetooth does nothing, as withoutBleNothingStarts checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = Robolectric.setupService(BleConnectService.class);
        // Binding hands out this instance's binder, so the API and the test's onLeScan calls reach
        // the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleConnectService.class), service.onBind(null));
        shadowOf(dev).setName(N);
        api.setBluetoothListener(new ESHWBluetoothListener() {
            public void bluetoothConnect() { ev.add("connect"); }
            public void bluetoothDisconnect() { ev.add("disconnect"); }
            public void dataReceive(String data) { ev.add(data); }
        });
    }

    @After
    public void tearDown() {
        // ConnectPool is a shared instance; clearing its tasks and stopping Bluetooth keeps one
        // test's connection from reaching the next.
        ConnectPool.getInstance().removeAllTask(null);
        ESHWBluetoothApi.stopBluetooth();
    }

    static void idle() {
        // Runs everything posted to the main looper so that posted service and listener work is
        // done before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Set<BluetoothAdapter.LeScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }

    void start() {
        ESHWBluetoothApi.startBluetooth(app, a -> {});
        idle();
    }

    void sight(BluetoothDevice d) {
        service.onLeScan(d, -60, null);
        idle();
    }

    /** Starts, asks for the device, lets it appear and answers the GATT connection. */
    void link(Runnable connect) throws InterruptedException {
        start();
        connect.run();
        // The sighting comes after the connect request, and joining the pool's connect thread
        // makes sure its GATT is opened before it is fetched.
        sight(dev);
        ((Thread) ConnectPool.getInstance().getTask(cfg)).join();
        gatt = shadowOf(dev).getBluetoothGatts().get(0);
        // The service is added before notifyConnection so that discovery finds both
        // characteristics. The configuration descriptor lets notifications be enabled, and "AB" is
        // what the first read returns.
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(S), 0);
        rd.addDescriptor(new BluetoothGattDescriptor(BleUUID.CLIENT_CHARACTERISTIC_CONFIG, 0));
        rd.setValue("AB");
        s.addCharacteristic(rd);
        s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(W), PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).notifyConnection(A);
        idle();
    }

    @Test
    public void startBluetooth() {
        // A second start runs its callback at once, with no idle needed. A second stop unbinds
        // nothing more. getDevices gives an empty list while started but null after stop.
        ESHWBluetoothApi.startBluetooth(app, a -> ev.add("init"));
        idle();
        assertEquals(BleConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Set.of(service), scans());
        assertEquals(List.of(), new ESHWBluetoothApi().getDevices());
        ESHWBluetoothApi.startBluetooth(app, a -> ev.add("again"));
        assertEquals(List.of("init", "again"), ev);
        ESHWBluetoothApi.stopBluetooth();
        ESHWBluetoothApi.stopBluetooth();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(api.getDevices());
    }

    @Test
    public void withoutBleNothingStarts() {
        // With the feature off, the start callback never runs and no device list exists.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ESHWBluetoothApi.startBluetooth(app, a -> ev.add("init"));
        idle();
        assertTrue(ev.isEmpty());
        assertNull(api.getDevices());
    }

    @Test
    public void scan() {
        start();
        // Two sightings of one device give one list entry. The string compare checks the name, the
        // address and a size of 1 in one go.
        sight(dev);
        sight(dev);
        assertEquals(N, shadowOf(app).getBroadcastIntents().get(0).getStringExtra(BleReceive.DEVICES_NAME));
        ESHWBluetoothDevice d = api.getDevices().get(0);
        assertEquals(N + A + 1, d.getName() + d.getAddress() + api.getDevices().size());
        ESHWBluetoothApi.stopScanBluetoothDevice();
        assertTrue(scans().isEmpty());
    }

    @Test
    public void faults() {
        assertNull(api.getDevices());
        // Connecting before start must not throw. Afterwards no receiver is registered, and an
        // unnamed device at another address is neither listed nor broadcast.
        api.bluetoothDeviceConnect(N, A, S, R, W);
        start();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        sight(ShadowBluetoothDevice.newInstance("00:00:00:00:00:01"));
        assertTrue(api.getDevices().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void connect() throws Exception {
        link(() -> api.bluetoothDeviceConnect(N, A, S, R, W));
        assertEquals("connect", ev.get(0));
        assertTrue(api.isConnect());
    }

    @Test
    public void receive() throws Exception {
        // With these flags the test expects the notification descriptor to be written and the read
        // characteristic to be read again on a timer.
        link(() -> api.bluetoothDeviceConnect(N, A, S, R, W, false, true));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        rd.setValue("C");
        BluetoothGattCharacteristic hr = new BluetoothGattCharacteristic(BleUUID.HEART_RATE_MEASUREMENT, PROPERTY_NOTIFY, 0);
        // Flag 0 means an 8-bit rate, so {0, 72} reports "72". The next value reads as 72 + 1 ×
        // 256 = 328.
        hr.setValue(new byte[]{0, 72});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rd);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hr);
        hr.setValue(new byte[]{1, 72, 1}); // flag 1: a UINT16 rate, 0x0148
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hr);
        idle();
        assertTrue(ev.containsAll(List.of("connect", AB, "C\n43 ", "72", "328")));
        int n = ev.size();
        awaitTick(n);
        // The first event after the timer tick is a fresh read of the characteristic, which now
        // holds "C".
        assertEquals("C\n43 ", ev.get(n));
    }

    /** Waits up to 10 s for an event after the first n, then 300 ms more. */
    void awaitTick(int n) throws InterruptedException {
        // Polls every 50 ms, running the main looper each round. The extra 300 ms gives a second,
        // unwanted event the time to show up.
        for (long end = System.currentTimeMillis() + 10000; ev.size() == n && System.currentTimeMillis() < end; idle()) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        idle();
    }

    @Test
    public void loopReadKeepsOneTimer() throws Exception {
        link(() -> api.bluetoothDeviceConnect(N, A, S, R, W, false, true));
        // Two reconnects must not add read timers: exactly one event may arrive in the waiting
        // window.
        api.bluetoothDeviceReconnect();
        api.bluetoothDeviceReconnect();
        int n = ev.size();
        awaitTick(n);
        assertEquals(n + 1, ev.size());
    }

    @Test
    public void aReadOnlyCharacteristicIsNotLoopRead() throws Exception {
        // Without the notify property the characteristic is read once at connect and not again
        // within 1.5 s.
        rd = new BluetoothGattCharacteristic(UUID.fromString(R), PROPERTY_READ, 0);
        link(() -> api.bluetoothDeviceConnect(N, A, S, R, W, false, true));
        Thread.sleep(1500);
        idle();
        assertEquals(List.of("connect", AB), ev);
    }

    @Test
    public void aConnectBeforeTheDeviceIsSeenCanBeRetried() throws Exception {
        start();
        // A task connected before any sighting ends disconnected. Once the device is seen,
        // connecting again opens exactly one GATT.
        BleConnectTask task = (BleConnectTask) ConnectFactory.getConnect(app, cfg);
        task.connect();
        task.join();
        assertEquals(ConnectStatus.Disconnect, task.getConnectStatus());
        sight(dev);
        task.connect();
        assertEquals(1, shadowOf(dev).getBluetoothGatts().size());
    }

    @Test
    public void send() throws Exception {
        link(() -> api.bluetoothDeviceConnect(N, A, S, R, W));
        // The hex string is sent as bytes, two digits per byte.
        api.sendData("0A1B");
        assertArrayEquals(new byte[]{0x0A, 0x1B}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void disconnectAndClose() throws Exception {
        // With the extra flag true, a sighting after a disconnect connects again. Each of the
        // three connections yields connect and then a read.
        link(() -> api.bluetoothDeviceConnect(N, A, S, R, W, true));
        api.bluetoothDeviceDisconnect();
        assertFalse(api.isConnect());
        api.bluetoothDeviceReconnect();
        assertTrue(api.isConnect());
        api.bluetoothDeviceDisconnect();
        sight(dev);
        assertEquals("connect,AB,disconnect,connect,AB,disconnect,connect,AB",
                String.join(",", ev).replace(AB, "AB"));
        // close shuts the GATT, drops the task from the pool and unregisters receivers. The stop
        // that follows clears the scans and unbinds once.
        api.close();
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(ConnectPool.getInstance().getTask(cfg));
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        ESHWBluetoothApi.stopBluetooth();
        assertTrue(scans().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void eshwScreen() {
        String url = "https://example.com/eshw.html";
        // The controller's first fragment loads the URL carried by the DIALIntent into its web
        // view.
        Activity a = Robolectric.buildActivity(ESHWController.class, new DIALIntent(app, ESHWController.class, url)).setup().get();
        ESHWFragment f = (ESHWFragment) a.getFragmentManager().getFragments().get(0);
        assertEquals(url, shadowOf(f.mWebView).getLastLoadedUrl());
    }

    @Test
    public void testAppStarts() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }
}
