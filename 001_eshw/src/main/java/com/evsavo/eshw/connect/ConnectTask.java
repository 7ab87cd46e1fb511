/*
 * Base for transport tasks, extending Thread. It holds the context, the config, the event handler
 * and the current status, which starts as Disconnect. Subclasses implement connect, reconnect,
 * disconnect, send and close, and ConnectPool sets and clears the task id.
 */
package com.evsavo.eshw.connect;

import android.content.Context;

import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.connect.listener.ConnectHandler;

public abstract class ConnectTask extends Thread {

    protected String taskId;

    protected Context mContext;

    protected ConnectConfig mConnectConfig;

    protected ConnectHandler mConnectHandler;

    /**
     * ESHWBluetoothApi.isConnect treats only Connected as connected.
     */
    protected ConnectStatus connectStatus;

    public ConnectTask(Context context) {
        mContext = context;
        connectStatus = ConnectStatus.Disconnect;
    }

    public ConnectTask(Context context, ConnectConfig connectConfig) {
        this(context);
        this.mConnectConfig = connectConfig;
    }

    public abstract void connect();

    public abstract void reconnect();

    public abstract void disconnect();

    public abstract void send(String command);

    public abstract void send(byte[] command);

    public abstract void close();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Replaces any earlier handler; ESHWBluetoothApi sets it before asking the pool to connect.
     */
    public void setConnectHandler(ConnectHandler connectHandler) {
        this.mConnectHandler = connectHandler;
    }

    public void setConfig(ConnectConfig connectConfig) {
        this.mConnectConfig = connectConfig;
    }

    /**
     * ConnectPool.getTask(ConnectConfig) matches pooled tasks by equality of this value.
     */
    public ConnectConfig getConfig() {
        return mConnectConfig;
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }
}
