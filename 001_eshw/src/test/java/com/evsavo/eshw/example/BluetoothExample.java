package com.evsavo.eshw.example;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evsavo.eshw.api.nativeinter.bluetooth.*;
import com.evsavo.eshw.connect.ConnectPool;
import com.evsavo.eshw.connect.ble.BleConnectService;
import com.evsavo.eshw.connect.config.BleConnectConfig;

import java.util.HexFormat;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * README example: start Bluetooth, connect to a device by its name and address, receive its data
 * and send a command. Robolectric hosts it; the steps marked "Android" do the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothExample {
    static final String NAME = "Band", ADDRESS = "00:11:22:33:44:55", U = "-0000-1000-8000-00805f9b34fb",
            SERVICE = "0000ffe0" + U, READ = "0000ffe1" + U, WRITE = "0000ffe2" + U;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android: the phone has Bluetooth LE, and binding the scan service hands over its binder.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // setupService runs the service's creation. Its binder is what bindService receives below.
        BleConnectService service = Robolectric.setupService(BleConnectService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleConnectService.class), service.onBind(null));

        // The app: listen, start Bluetooth, then connect to the device by its name and address.
        ESHWBluetoothApi api = new ESHWBluetoothApi();
        api.setBluetoothListener(new ESHWBluetoothListener() {
            public void bluetoothConnect() { System.out.println("bluetoothConnect"); }
            public void bluetoothDisconnect() { System.out.println("bluetoothDisconnect"); }
            public void dataReceive(String data) { System.out.println("dataReceive: " + data); }
        });
        // The connect is made inside the ready callback, which runs when the looper idles below.
        ESHWBluetoothApi.startBluetooth(app, args -> {
            System.out.println("startBluetooth: ready, scanning");
            api.bluetoothDeviceConnect(NAME, ADDRESS, SERVICE, READ, WRITE);
        });

        // Android: the service binds, and a scan sees the device.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(NAME);
        service.onLeScan(device, -60, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Android: the device takes the GATT connection that the connect thread asked for. It has a
        // read/notify characteristic, whose read answers "OK", and a write one.
        ((Thread) ConnectPool.getInstance().getTask(new BleConnectConfig(NAME, ADDRESS, SERVICE, READ, WRITE))).join();
        // By the time the join returns, the connect thread has made this GATT.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(SERVICE), 0);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UUID.fromString(READ), PROPERTY_READ | PROPERTY_NOTIFY, PERMISSION_READ);
        // This value is the first dataReceive, printed as OK, a newline and "4F 4B ".
        read.setValue("OK");
        gattService.addCharacteristic(read);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WRITE), PROPERTY_WRITE, PERMISSION_WRITE));
        // Added before notifyConnection so that the discovery after connecting finds them.
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();

        // The app: send a command, given as hex.
        api.sendData("0A1B");
        // The bytes 0x0A and 0x1B reach the write characteristic, printed as "0A 1B".
        System.out.println("sendData(\"0A1B\"), the device got: "
                + HexFormat.ofDelimiter(" ").withUpperCase().formatHex(shadowOf(gatt).getLatestWrittenBytes()));
        // Stops scanning and unbinds the service so that nothing keeps running after the example.
        ESHWBluetoothApi.stopBluetooth();
    }
}
