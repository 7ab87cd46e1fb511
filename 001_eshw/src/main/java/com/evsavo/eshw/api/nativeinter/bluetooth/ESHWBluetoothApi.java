/*
 * Drives a Bluetooth LE link to one device through the shared BleConnectManager and ConnectPool.
 * The static methods start and stop the connect service and scanning, gated on the inited flag
 * shared through ESHWApi, which only the startBluetooth callback sets; until then the instance
 * methods store parameters but connect nothing. bluetoothDeviceConnect records the target device
 * and UUIDs, and connect() builds a config, gets a task from ConnectFactory, pools it and keeps
 * its id in connectId, which all later calls look up. Task events arrive on a ConnectHandler and
 * are passed to the optional listener, and close removes the task and unregisters both receivers.
 */
package com.evsavo.eshw.api.nativeinter.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.evsavo.eshw.api.nativeinter.ESHWApi;
import com.evsavo.eshw.connect.ConnectFactory;
import com.evsavo.eshw.connect.ConnectManager;
import com.evsavo.eshw.connect.ConnectPool;
import com.evsavo.eshw.connect.ConnectStatus;
import com.evsavo.eshw.connect.ConnectTask;
import com.evsavo.eshw.connect.ble.BleConnectManager;
import com.evsavo.eshw.connect.ble.BleConnectTask;
import com.evsavo.eshw.connect.ble.BleReceive;
import com.evsavo.eshw.connect.ble.model.BleData;
import com.evsavo.eshw.connect.ble.model.BleDevice;
import com.evsavo.eshw.connect.config.BleConnectConfig;
import com.evsavo.eshw.connect.listener.ConnectHandler;
import com.evsavo.eshw.util.codeblock.Block;
import com.evsavo.eshw.util.codeblock.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ESHWBluetoothApi extends ESHWApi {

    private String deviceName;
    private String deviceAddress;
    private String serviceUUID;
    private String readCharacteristicUUID;
    private String writeCharacteristicUUID;
    /**
     * Copied into the BleConnectConfig on each connect() call, so a change only takes effect on
     * the next connection.
     */
    private boolean loopRead;

    private ESHWBluetoothListener mBluetoothListener;
    private ConnectPool mConnectPool;

    private boolean isClose;

    /**
     * Waits for the first DEVICES_CHANGE broadcast whose name and address both match the stored
     * target, connects, then unregisters itself so it connects once; it is registered only after
     * the fields it compares are set.
     */
    private BroadcastReceiver bluetoothDeviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BleReceive.DEVICES_CHANGE.equals(intent.getAction()) &&
                    (deviceName.equals(intent.getStringExtra(BleReceive.DEVICES_NAME))
                            && deviceAddress.equals(intent.getStringExtra(BleReceive.DEVICES_ADDRESS)))) {

                connect();
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered, for example after close has already removed it, hence the
                    // catch.
                    mContext.unregisterReceiver(bluetoothDeviceReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Stays registered until close, so with keepConnect every matching DEVICES_CHANGE broadcast
     * triggers a reconnect of the pooled task.
     */
    private BroadcastReceiver bluetoothReconnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BleReceive.DEVICES_CHANGE.equals(intent.getAction()) &&
                    (deviceName.equals(intent.getStringExtra(BleReceive.DEVICES_NAME))
                            && deviceAddress.equals(intent.getStringExtra(BleReceive.DEVICES_ADDRESS)))) {
                bluetoothDeviceReconnect();
            }
        }
    };

    public ESHWBluetoothApi() {
        mConnectPool = ConnectPool.getInstance();
    }

    public void setBluetoothListener(ESHWBluetoothListener bluetoothListener) {
        this.mBluetoothListener = bluetoothListener;
    }

    /**
     * The first call stores the application context shared by all API objects. When already
     * inited, initBlock runs at once; otherwise it runs only after the manager's init callback.
     * inited is set before scanBluetoothDevice runs because that method does nothing while the
     * flag is false.
     */
    public static void startBluetooth(final Context context, final Block initBlock) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (inited) {
            initBlock.block();
        } else {
            ConnectManager connectManager = BleConnectManager.getInstance();
            connectManager.initConnectService(context, new Block() {
                @Override
                public void block(String... args) {
                    inited = true;
                    initBlock.block();
                    scanBluetoothDevice();
                }
            });
        }
    }

    /**
     * Clearing inited first makes the static and instance methods that check it do nothing until
     * the next start.
     */
    public static void stopBluetooth() {
        // startBluetooth must run again after a stop.
        inited = false;
        BleConnectManager.getInstance().stopScanBluetooth();
        BleConnectManager.getInstance().stopConnectService();
    }

    public static void scanBluetoothDevice() {
        if (inited) {
            BleConnectManager.getInstance().scanBluetooth();
        }
    }

    public static void stopScanBluetoothDevice() {
        if (inited) {
            BleConnectManager.getInstance().stopScanBluetooth();
        }
    }

    /**
     * Defaults keepConnect and loopRead to false.
     */
    public void bluetoothDeviceConnect(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID, String writeCharacteristicUUID) {
        bluetoothDeviceConnect(deviceName, deviceAddress, serviceUUID, readCharacteristicUUID, writeCharacteristicUUID, false);
    }

    public void bluetoothDeviceConnect(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID, String writeCharacteristicUUID, boolean keepConnect) {
        bluetoothDeviceConnect(deviceName, deviceAddress, serviceUUID, readCharacteristicUUID, writeCharacteristicUUID, keepConnect, false);
    }

    /**
     * Does nothing beyond storing parameters unless inited. Connects at once only if the manager
     * already knows a device with this name and address, and registers the one-shot receiver
     * either way. With keepConnect, the reconnect receiver listens for the same action, so one
     * broadcast can reach both.
     */
    public void bluetoothDeviceConnect(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID, String writeCharacteristicUUID, boolean keepConnect, boolean loopRead) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.serviceUUID = serviceUUID;
        this.readCharacteristicUUID = readCharacteristicUUID;
        this.writeCharacteristicUUID = writeCharacteristicUUID;
        this.loopRead = loopRead;

        if (inited) {
            BluetoothDevice bleDevice = BleConnectManager.getInstance().getDevice(deviceName, deviceAddress);
            if (bleDevice != null) {
                connect();
            }
            mContext.registerReceiver(bluetoothDeviceReceiver, new IntentFilter(BleReceive.DEVICES_CHANGE));
            if (keepConnect) {
                mContext.registerReceiver(bluetoothReconnectReceiver, new IntentFilter(BleReceive.DEVICES_CHANGE));
            }
        }
    }

    /**
     * No-op unless a pooled task exists for connectId and the manager still knows the device.
     */
    public void bluetoothDeviceReconnect() {
        ConnectTask connectTask = mConnectPool.getTask(connectId);
        BluetoothDevice bleDevice = BleConnectManager.getInstance().getDevice(deviceName, deviceAddress);
        if (bleDevice != null && connectTask != null) {
            connectTask.reconnect();
        }
    }

    public void bluetoothDeviceDisconnect() {
        ConnectTask connectTask = mConnectPool.getTask(connectId);
        if (connectTask != null) {
            connectTask.disconnect();
        }
    }

    /**
     * False when no task is pooled under connectId, for example before any connect or after close,
     * and when the task is Disconnect or Connecting.
     */
    public boolean isConnect() {
        ConnectTask connectTask = mConnectPool.getTask(connectId);
        if (connectTask != null && connectTask.getConnectStatus() == ConnectStatus.Connected) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when not inited; otherwise a new list of name and address pairs, in the
     * iteration order of the manager's device map.
     */
    public ArrayList<ESHWBluetoothDevice> getDevices() {
        if (inited) {
            ArrayList<ESHWBluetoothDevice> bleDevices = new ArrayList<ESHWBluetoothDevice>();
            HashMap<String, BleDevice> bleDeviceHashMap = BleConnectManager.getInstance().getDevices();
            for (Iterator<Map.Entry<String, BleDevice>> it = bleDeviceHashMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, BleDevice> item = it.next();
                ESHWBluetoothDevice bleDevice = new ESHWBluetoothDevice(item.getValue().getDevice().getName(),
                        item.getValue().getDevice().getAddress());
                bleDevices.add(bleDevice);
            }
            return bleDevices;
        }
        return null;
    }

    /**
     * ConnectFactory may hand back an already pooled task with an equal config instead of a new
     * one. addTask still assigns a fresh id, and connectId always points at the latest one.
     */
    private void connect() {
        BleConnectConfig bleConnectConfig = new BleConnectConfig(deviceName, deviceAddress, serviceUUID, readCharacteristicUUID, writeCharacteristicUUID);
        bleConnectConfig.setLoopRead(loopRead);
        BleConnectTask bleConnectTask = (BleConnectTask) ConnectFactory.getConnect(mContext, bleConnectConfig);
        connectId = mConnectPool.addTask(bleConnectTask);
        bleConnectTask.setConnectHandler(new ConnectHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The data message carries a BleData payload.
                switch (msg.what) {
                    case ConnectHandler.MSG_CONNECT:
                        if (mBluetoothListener != null) {
                            mBluetoothListener.bluetoothConnect();
                        }
                        break;
                    case ConnectHandler.MSG_DISCONNECT:
                        if (mBluetoothListener != null) {
                            mBluetoothListener.bluetoothDisconnect();
                        }
                        break;
                    case ConnectHandler.MSG_DATA:
                        if (mBluetoothListener != null) {
                            mBluetoothListener.dataReceive(((BleData) msg.obj).getData());
                        }
                        break;
                }
            }
        });
        // The handler is attached before this call so the connect message is not missed.
        mConnectPool.excuteTask(connectId);
    }

    /**
     * The command is turned into bytes by HexUtil.hexStringToBytes; with no pooled task the
     * command is dropped without error.
     */
    public void sendData(String command) {
        ConnectTask connectTask = mConnectPool.getTask(connectId);
        if (connectTask != null) {
            connectTask.send(HexUtil.hexStringToBytes(command));
        }
    }

    /**
     * removeTask also clears the task's id and closes it. Each unregister has its own try because
     * either receiver may not be registered, for example with keepConnect false or after the
     * one-shot receiver removed itself.
     */
    public void close() {
        isClose = true;
        mConnectPool.removeTask(connectId);
        try {
            mContext.unregisterReceiver(bluetoothDeviceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mContext.unregisterReceiver(bluetoothReconnectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
