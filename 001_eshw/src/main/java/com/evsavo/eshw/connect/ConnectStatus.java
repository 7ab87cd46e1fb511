/*
 * Connection states reported by ConnectTask.getConnectStatus; every new task starts in Disconnect.
 */
package com.evsavo.eshw.connect;

public enum ConnectStatus {

    Disconnect, Connected, Connecting
}
