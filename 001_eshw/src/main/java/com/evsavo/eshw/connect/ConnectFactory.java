/*
 * Picks the task for a config. For Bluetooth it reuses a pooled task with an equal config or makes
 * a new BleConnectTask. It returns null when the context or config is null, the type is not
 * Bluetooth, or the BLE manager is not inited, because the case then falls out of the switch.
 */
package com.evsavo.eshw.connect;

import android.content.Context;

import com.evsavo.eshw.connect.ble.BleConnectManager;
import com.evsavo.eshw.connect.ble.BleConnectTask;
import com.evsavo.eshw.connect.config.base.ConnectConfig;

public class ConnectFactory {

    public static ConnectTask getConnect(Context context, ConnectConfig connectConfig) {
        if (context != null && connectConfig != null) {
            switch (connectConfig.getType()) {
                case Bluetooth:
                    ConnectManager bleConnect = BleConnectManager.getInstance();
                    if (bleConnect.inited) {
                        BleConnectTask bleConnectTask = (BleConnectTask) ConnectPool.getInstance().getTask(connectConfig);
                        if (bleConnectTask == null) {
                            // A new task is not pooled here; the caller must pass it to
                            // ConnectPool.addTask.
                            bleConnectTask = new BleConnectTask(context, connectConfig);
                        }
                        return bleConnectTask;
                    }
            }
        }
        return null;
    }
}
