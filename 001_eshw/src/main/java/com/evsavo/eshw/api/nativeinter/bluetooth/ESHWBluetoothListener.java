/*
 * Callbacks that ESHWBluetoothApi invokes from its connect handler for connect, disconnect and
 * data events.
 */
package com.evsavo.eshw.api.nativeinter.bluetooth;

public interface ESHWBluetoothListener {

    /**
     * 蓝牙建立连接
     */
    void bluetoothConnect();

    /**
     * 蓝牙断开连接
     */
    void bluetoothDisconnect();

    /**
     * 接收数据
     *
     * @param data
     */
    void dataReceive(String data);
}
