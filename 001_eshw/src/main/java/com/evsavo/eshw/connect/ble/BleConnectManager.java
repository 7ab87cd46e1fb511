package com.evsavo.eshw.connect.ble;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evsavo.eshw.connect.ConnectManager;
import com.evsavo.eshw.connect.ble.model.BleDevice;
import com.evsavo.eshw.connect.config.base.ConnectType;
import com.evsavo.eshw.util.codeblock.Block;

import java.util.HashMap;

/**
 * Bluetooth connection manager, encapsulation operation interface class
 */
public class BleConnectManager extends ConnectManager {
    private BleConnectService mBleConnectService;
    private Intent bleServiceIntent;
    private BleConnectManagerConnection mBleConnectManagerConnection; //service binding
    /**
     * Initialize singletons using internal classes
     */
    public static BleConnectManager getInstance() {
        // The instance is created the first time this is called, when SingletonFactory is loaded.
        // Class initialization makes that creation happen once, even across threads.
        return SingletonFactory.instance;
    }

    /**
     * Private constructor, set the type after creating the object
     */
    private BleConnectManager() {
        type = ConnectType.Bluetooth;
    }

    @Override
    public void initConnectService(Context context, Block initBlock) {
        // The base call comes first because mContext, read on the next lines, is only used after
        // it.
        super.initConnectService(context, initBlock);
        // A second init without a stop first drops the earlier binding.
        if (mBleConnectManagerConnection != null) {
            mContext.getApplicationContext().unbindService(mBleConnectManagerConnection);
        }
        mBleConnectManagerConnection = new BleConnectManagerConnection();
        bleServiceIntent = new Intent(mContext, BleConnectService.class);
        // Start the service explicitly before binding it
        mContext.getApplicationContext().startService(bleServiceIntent);
        // Bind the service using the application context
        mContext.getApplicationContext().bindService(bleServiceIntent, mBleConnectManagerConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void stopConnectService() {
        // This is cleared first, so scan and device calls become no-ops at once.
        inited = false;
        // mBleConnectService is only set in onServiceConnected. Before that, neither unbind nor
        // stop runs. The connection is cleared once unbound, so a second stop does neither.
        if (mBleConnectService != null && bleServiceIntent != null && mBleConnectManagerConnection != null) {
            mContext.getApplicationContext().unbindService(mBleConnectManagerConnection);
            mContext.getApplicationContext().stopService(bleServiceIntent);
            mBleConnectManagerConnection = null;
        }
    }

    public void scanBluetooth() {
        // inited only turns true after the service is bound and init has run. Until then these
        // calls do nothing.
        if (inited) {
            mBleConnectService.scan();
        }
    }

    public void stopScanBluetooth() {
        if (inited) {
            mBleConnectService.stopScan();
        }
    }

    /**
     * Get a map of the scanned Bluetooth devices {@link BleDevice}, keyed by address
     */
    public HashMap<String, BleDevice> getDevices() {
        if (inited) {
            return mBleConnectService.getDevices();
        }
        // Returns null while the service is not bound, so callers must check for it.
        return null;
    }

    /**
     * Get deviceName and deviceAddress to match the Bluetooth device {@link BluetoothDevice}
     */
    public BluetoothDevice getDevice(String deviceName, String deviceAddress) {
        if (inited) {
            // The address selects the entry, and the name must then match exactly. Entries come
            // from clones, so the stored scan set is untouched.
            BleDevice bleDevice = getDevices().get(deviceAddress);
            if (bleDevice != null) {
                BluetoothDevice bluetoothDevice = bleDevice.getDevice();
                if (bluetoothDevice != null && bluetoothDevice.getName().equals(deviceName)) {
                    return bluetoothDevice;
                }
            }
        }
        return null;
    }

    private class BleConnectManagerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast holds because BleConnectService.onBind always returns a
            // BleConnectServiceBinder.
            mBleConnectService = ((BleConnectService.BleConnectServiceBinder) service).getService();
            // Without BLE, init fails and the manager stays uninitialized.
            if (mBleConnectService != null && mBleConnectService.init()) {
                inited = true;
                // initBlock runs after inited is set, so it may call scanBluetooth right away.
                if (initBlock != null) {
                    initBlock.block();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Singleton static inner class (static inner class lazy loading mode)
     */
    private static class SingletonFactory {
        /**
         * Built on first access to this holder class, that is, the first getInstance call.
         */
        private static BleConnectManager instance = new BleConnectManager();
    }
}
