package com.evsavo.eshw.connect.ble.model;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned Bluetooth device with its signal strength. Two entries are equal when their devices
 * have the same address, so a repeat sighting does not add a second entry to a set.
 */
public class BleDevice implements Cloneable {

    private BluetoothDevice device;

    private int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A shallow copy: the copy shares the same BluetoothDevice.
     */
    @Override
    public BleDevice clone() {
        try {
            return (BleDevice) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen: the class implements Cloneable, so Object.clone succeeds.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BleDevice)) {
            return false;
        }
        // Only the address decides equality, and signal strength is ignored, so a repeat sighting
        // matches the entry already held. A null address on this side compares as the text "null".
        return String.valueOf(device.getAddress()).equals(((BleDevice) o).device.getAddress());
    }

    @Override
    public int hashCode() {
        // Must agree with equals, so both use the address as text.
        return String.valueOf(device.getAddress()).hashCode();
    }
}
