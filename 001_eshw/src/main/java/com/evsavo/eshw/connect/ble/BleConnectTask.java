/*
 * Drives one BLE link to the device named in a BleConnectConfig through the Android GATT API and
 * turns characteristic values into data messages for the task's handler. connect moves the status
 * from Disconnect to Connecting and runs run(), which looks the device up in BleConnectManager's
 * scan results and opens a GATT client; later connects and reconnects reuse that client. The GATT
 * callbacks then discover services, pick the configured read and write characteristics, enable
 * notifications and issue reads, with successful reads and every notification passing through
 * readData. connectStatus is shared by the callbacks, the connect methods and the loop-read timer
 * thread. mConnectConfig is cast to BleConnectConfig throughout, so it must be of that type.
 */
package com.evsavo.eshw.connect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.evsavo.eshw.connect.ConnectStatus;
import com.evsavo.eshw.connect.ConnectTask;
import com.evsavo.eshw.connect.ble.model.BleData;
import com.evsavo.eshw.connect.config.BleConnectConfig;
import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.connect.config.base.ConnectType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bluetooth connection tasks such as APP connecting to smart devices
 */
public class BleConnectTask extends ConnectTask {

    /**
     * Set when run() finds the device; connect and reconnect reuse it instead of looking the
     * device up again.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Timer for loop reads. startLoopRead replaces it, and disconnect and close cancel it.
     */
    private Timer mReadTimer;
    /**
     * Write target for both send methods, taken by UUID from the configured service. It is null
     * until services are discovered, and while it is null send does nothing.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * The characteristic with notifications enabled. ReadTimerTask also reads this one.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    /**
     * GATT callbacks
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // A connect only starts discovery here. Connected is set later, in onServicesDiscovered. A
        // disconnect sets the status back so that connect or reconnect can start again.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discover BluetoothGATT services
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectStatus = ConnectStatus.Disconnect;
                mConnectHandler.sendDisconnectMsg();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery counts as connected; after a failed one the status stays
            // Connecting.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectStatus = ConnectStatus.Connected;
                mConnectHandler.sendConnectMsg();
                // Both map levels are keyed by UUID.toString(), so the configured UUIDs must use
                // that lowercase string form to match.
                BleConnectConfig bleConnectConfig = (BleConnectConfig) mConnectConfig;
                HashMap<String, HashMap<String, BluetoothGattCharacteristic>> currentServiceMap = getSupportedGattServices();
                HashMap<String, BluetoothGattCharacteristic> gattCharacteristicMap = currentServiceMap.get(bleConnectConfig.getServiceUUID());
                // If the device lacks the configured service, nothing is read or notified and send
                // stays a no-op.
                if (gattCharacteristicMap != null) {
                    BluetoothGattCharacteristic charact = gattCharacteristicMap.get(bleConnectConfig.getReadCharacteristicUUID());
                    mWriteCharacteristic = gattCharacteristicMap.get(bleConnectConfig.getWriteCharacteristicUUID());
                    if (charact != null) {
                        int charaProp = charact.getProperties();
                        // For example, properties 0x12 (READ 0x02 with NOTIFY 0x10) and a client
                        // config descriptor present: no read happens here, notifications are
                        // enabled below, and the read follows in onDescriptorWrite.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                            // If a characteristic was notifying before, turn its notification off
                            if (mNotifyCharacteristic != null) {
                                setCharacteristicNotification(mNotifyCharacteristic, false);
                                mNotifyCharacteristic = null;
                            }
                            // Read the configured read characteristic. Only one GATT operation may be
                            // pending, so one whose descriptor is written below is read in onDescriptorWrite.
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                                    || charact.getDescriptor(BleUUID.CLIENT_CHARACTERISTIC_CONFIG) == null) {
                                mBluetoothGatt.readCharacteristic(charact);
                            }
                        }
                        // Notifications are enabled whether or not the characteristic is readable.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            // Remember the characteristic for notifications and loop reads
                            mNotifyCharacteristic = charact;
                            // Enable notifications for the characteristic
                            setCharacteristicNotification(charact, true);
                        }
                    }
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Once notifications are enabled, the read that onServicesDiscovered held back is issued.
            BluetoothGattCharacteristic charact = descriptor.getCharacteristic();
            // Both the written value and the READ property are checked, so a write that disables
            // notifications, or one on a characteristic without READ, starts no read.
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && (charact.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                mBluetoothGatt.readCharacteristic(charact);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Only a successful read reaches readData; failed reads are dropped silently.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readData(characteristic);
            }
        }

        // Notified values carry no status and go straight to readData.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            readData(characteristic);
        }
    };

    public BleConnectTask(Context context) {
        super(context);
    }

    public BleConnectTask(Context context, ConnectConfig connectConfig) {
        super(context, connectConfig);
    }

    @Override
    public void connect() {
        // The loop-read timer is restarted on every call, even when the status check below skips
        // the connect.
        startLoopRead();
        // Only a Disconnect status proceeds, so calls made while Connecting or Connected are
        // ignored.
        if (mConnectConfig != null && connectStatus == ConnectStatus.Disconnect) {
            connectStatus = ConnectStatus.Connecting;
            if (mBluetoothGatt == null) {
                // The thread runs once; after a connect that found no device, a retry runs it here.
                if (getState() == State.NEW) {
                    start();
                } else {
                    // A thread can be started only once, so on a retry run() executes on the
                    // caller's thread.
                    run();
                }
            } else {
                // With a client already open, the link is re-established without a new scan
                // lookup.
                mBluetoothGatt.connect();
            }
        }
    }

    @Override
    public void reconnect() {
        startLoopRead();
        if (mBluetoothGatt != null && connectStatus == ConnectStatus.Disconnect) {
            mBluetoothGatt.connect();
        }
    }

    @Override
    public void send(String str) {
        // Writes go to the characteristic found at the last service discovery. Nothing is sent
        // before that.
        if (mWriteCharacteristic != null && mBluetoothGatt != null) {
            mWriteCharacteristic.setValue(str);
            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }

    @Override
    public void send(byte[] buffer) {
        if (mWriteCharacteristic != null && mBluetoothGatt != null) {
            mWriteCharacteristic.setValue(buffer);
            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }

    /**
     * The client is kept, so reconnect can reuse it. The status changes only when
     * onConnectionStateChange reports the disconnect.
     */
    @Override
    public void disconnect() {
        if (mReadTimer != null) {
            mReadTimer.cancel();
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    @Override
    public void close() {
        if (mReadTimer != null) {
            mReadTimer.cancel();
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
    }

    /**
     * Maps each service UUID string to its characteristics keyed by UUID string. Returns null when
     * there is no client or the service list is null. If UUIDs repeat, the later entry replaces
     * the earlier one.
     */
    public HashMap<String, HashMap<String, BluetoothGattCharacteristic>> getSupportedGattServices() {
        if (mBluetoothGatt != null) {
            List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
            if (gattServices == null) {
                return null;
            }
            HashMap<String, HashMap<String, BluetoothGattCharacteristic>> currentServiceMap = new HashMap<String, HashMap<String, BluetoothGattCharacteristic>>();
            for (BluetoothGattService gattService : gattServices) {
                HashMap<String, BluetoothGattCharacteristic> gattCharacteristicMap = new HashMap<String, BluetoothGattCharacteristic>();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    gattCharacteristicMap.put(gattCharacteristic.getUuid().toString(), gattCharacteristic);
                }
                currentServiceMap.put(gattService.getUuid().toString(), gattCharacteristicMap);
            }
            return currentServiceMap;
        } else {
            return null;
        }
    }

    /**
     * Setting notification locally is not enough on its own. The remote side starts sending only
     * after the client config descriptor is written, and the result of that write arrives in
     * onDescriptorWrite. A characteristic without NOTIFY is left untouched.
     */
    protected void setCharacteristicNotification(BluetoothGattCharacteristic charact, boolean enable) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || charact == null) {
            return;
        }

        int charaProp = charact.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            gatt.setCharacteristicNotification(charact, enable);
            BluetoothGattDescriptor descriptor = charact.getDescriptor(BleUUID.CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Read data, and then encapsulate and distribute to the Handler for processing
     */
    private void readData(BluetoothGattCharacteristic characteristic) {
        // Data stays null for an empty or missing value, and then no message is sent.
        String data = null;
        if (BleUUID.HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // The flag is the value's first byte. The rate is read at offset 1, as UINT16 when bit 0x01
            // of flag is set, else UINT8.
            // For example, bytes 00 48 read as UINT8 give 72.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            // With the flag bit set, the two bytes are read little-endian. For example, bytes 01
            // 48 00 give 0x0048 = 72.
            final int heartRate = characteristic.getIntValue(format, 1);
            data = String.valueOf(heartRate);
        } else {
            // For other characteristics, the value's text (platform default charset) is followed
            // by a hex dump. For example, bytes 4F 4B give "OK" then a newline and "4F 4B ".
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(value.length);
                for (byte byteChar : value) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                data = new String(value)
                        + "\n" + stringBuilder.toString();
            }
        }

        // Without a handler the value is dropped. Each message carries the task's config so the
        // receiver can tell links apart.
        if (mConnectHandler != null && data != null) {
            BleData bleData = new BleData(mConnectConfig);
            bleData.setData(data);
            mConnectHandler.sendDataMsg(bleData);
        }
    }

    private void startLoopRead() {
        // Loop reads start one second after scheduling and repeat every second.
        if (((BleConnectConfig) mConnectConfig).isLoopRead()) {
            // A timer from an earlier connect or reconnect is replaced, not kept beside the new one.
            if (mReadTimer != null) {
                mReadTimer.cancel();
            }
            mReadTimer = new Timer();
            mReadTimer.schedule(new ReadTimerTask(), 1000, 1000);
        }
    }

    /**
     * Connects to the GATT server of the configured device
     */
    @Override
    public void run() {
        // If the config type is not Bluetooth, nothing is opened and the status stays Connecting.
        BleConnectConfig bleConfig = (BleConnectConfig) mConnectConfig;
        // The device must already be in the scan results under the same name and address.
        // Otherwise no GATT is opened and the status goes back to Disconnect, so connect may retry.
        if (bleConfig.getType() == ConnectType.Bluetooth) {
            // getDevice also returns null while BleConnectManager is not yet initialized, which
            // sends the status back to Disconnect.
            BluetoothDevice device = BleConnectManager.getInstance().getDevice(bleConfig.getDeviceName(), bleConfig.getDeviceAddress());
            if (device != null) {
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            } else {
                connectStatus = ConnectStatus.Disconnect;
            }
        }
    }

    /**
     * Periodically reads the notify characteristic while connected
     */
    class ReadTimerTask extends TimerTask {

        /**
         * Runs on the timer's own thread. Each read it issues completes in onCharacteristicRead,
         * so its data goes through readData like any other read.
         */
        @Override
        public void run() {
            if (connectStatus == ConnectStatus.Connected && mBluetoothGatt != null && mNotifyCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mNotifyCharacteristic);
            }
        }
    }
}
