/*
 * Lists the kinds of connection a config can declare.
 */
package com.evsavo.eshw.connect.config.base;

public enum ConnectType
{
    Bluetooth //蓝牙
}
