package com.evsavo.eshw.api.nativeinter.bluetooth;

/**
 * A scanned Bluetooth device as getDevices lists it: its name and address.
 */
public class ESHWBluetoothDevice {

    private String name;

    private String address;

    /**
     * Stores both values as passed, without checks; either may be null.
     */
    public ESHWBluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
