package com.evsavo.eshw.connect.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.evsavo.eshw.connect.ble.model.BleDevice;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Bluetooth device scanning service, bring an instance reference from the Bluetooth device management class to manage service startup and service binding
 */
public class BleConnectService extends Service implements BluetoothAdapter.LeScanCallback {
    // Bluetooth device
    private BluetoothAdapter mBluetoothAdapter;
    // Search for Bluetooth device list
    private HashSet<BleDevice> mBleDeviceSet;

    /**
     * Use BleConnectServiceBinder for the service binding of BleConnectManager
     */
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made per bind. getService returns this service itself, so the manager
        // calls its methods directly.
        return new BleConnectServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disable the Bluetooth adapter when the service is destroyed
        if (mBluetoothAdapter != null) {
            // disable turns Bluetooth off for the whole device, not only this app. Nulling the
            // adapter makes later scan and stopScan calls no-ops.
            mBluetoothAdapter.disable();
            mBluetoothAdapter = null;
        }
    }

    /**
     * Initialize Bluetooth
     */
    public boolean init() {
        // Without BLE, the device set and adapter both stay null.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        // Each init starts an empty set, dropping earlier scan results.
        mBleDeviceSet = new HashSet<BleDevice>();
        // Get the Bluetooth manager class, bring up the Bluetooth adapter
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
        // enable returns before the adapter is on, so the first scan may start while it is still
        // powering up.
        mBluetoothAdapter.enable();
        return true;
    }

    public void scan() {
        if (mBluetoothAdapter != null) {
            // Results arrive in onLeScan. stopScan must pass this same callback to stop it.
            mBluetoothAdapter.startLeScan(this);
        }
    }

    public void stopScan() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * Get a map of BleDevice copies from the scanned device set, keyed by address
     */
    public HashMap<String, BleDevice> getDevices() {
        // Locked with onLeScan, whose results may arrive on another thread, so the set is not
        // changed during iteration.
        synchronized (this) {
            // Do a simple packaging to ensure the independence of data
            HashMap<String, BleDevice> devices = new HashMap<String, BleDevice>(mBleDeviceSet.size());
            for (BleDevice temp : mBleDeviceSet) {
                BleDevice target = temp.clone();
                // If two entries share an address, the last one iterated wins.
                devices.put(target.getDevice().getAddress(), target);
            }
            return devices;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (this) {
            // Entries without a name or address are dropped. This is what lets getDevices key by
            // address and getDevice compare names.
            if (device != null && device.getName() != null && device.getAddress() != null) {
                // Whether a repeat sighting adds or replaces an entry depends on BleDevice's
                // equals and hashCode.
                mBleDeviceSet.add(new BleDevice(device, rssi));
                /**
                 * Search for new devices, send broadcasts, and notify the Bluetooth device list interface to update the adapter
                 */
                Intent intentReceive = new Intent(BleReceive.DEVICES_CHANGE);
                intentReceive.putExtra(BleReceive.DEVICES_NAME, device.getName());
                intentReceive.putExtra(BleReceive.DEVICES_ADDRESS, device.getAddress());
                // This is sent for every accepted scan result, including devices already in the
                // set.
                sendBroadcast(intentReceive);
            }
        }
    }

    public class BleConnectServiceBinder extends Binder {
        public BleConnectService getService() {
            return BleConnectService.this;
        }
    }

}
