package com.evsavo.eshw.connect.ble;

import java.util.UUID;

/**
 * Standard Bluetooth GATT UUIDs used by the connection task.
 */
public class BleUUID {

    /** Client characteristic configuration descriptor, written to turn notifications on */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Heart rate measurement characteristic */
    public final static UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
}
