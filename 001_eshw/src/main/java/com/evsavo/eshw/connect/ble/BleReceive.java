package com.evsavo.eshw.connect.ble;

/**
 * Bluetooth broadcast static properties, for APP to receive
 */
public class BleReceive {

    /** Device scanning and list update broadcast */
    public final static String DEVICES_CHANGE = "com.evsavo.eshw.connect.ble.DEVICES_CHANGE";

    /** Device Name */
    public final static String DEVICES_NAME = "deviceName";

    /** Device address */
    public final static String DEVICES_ADDRESS = "deviceAddress";
}
