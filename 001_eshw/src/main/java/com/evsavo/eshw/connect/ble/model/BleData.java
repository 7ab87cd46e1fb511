package com.evsavo.eshw.connect.ble.model;

import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.connect.model.Data;

/**
 * Data read from a Bluetooth device, kept with the config of the connection it came from.
 */
public class BleData extends Data {

    private ConnectConfig mConnectConfig;

    private String data;

    /**
     * Only the config is set here; getData returns null until setData is called.
     */
    public BleData(ConnectConfig connectConfig) {
        this.mConnectConfig = connectConfig;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
