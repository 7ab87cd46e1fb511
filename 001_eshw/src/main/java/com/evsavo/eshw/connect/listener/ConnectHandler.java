/*
 * Posts connect, disconnect and data events to its own message queue as Messages tagged with the
 * MSG_ codes, where an overridden handleMessage can tell them apart by what. Only data messages
 * carry a payload.
 */
package com.evsavo.eshw.connect.listener;

import android.os.Handler;
import android.os.Message;

import com.evsavo.eshw.connect.model.Data;

public class ConnectHandler extends Handler
{
    public static final int MSG_CONNECT = 0;
    public static final int MSG_DISCONNECT = 1;
    public static final int MSG_DATA = 2;


    public void sendConnectMsg()
    {
        Message msg = this.obtainMessage();
        msg.what = MSG_CONNECT;
        this.sendMessage(msg);
    }

    public void sendDisconnectMsg()
    {
        Message msg = this.obtainMessage();
        msg.what = MSG_DISCONNECT;
        this.sendMessage(msg);
    }

    public void sendDataMsg(Data object)
    {
        Message msg = this.obtainMessage();
        msg.what = MSG_DATA;
        // The receiver reads the Data back from obj when what equals MSG_DATA.
        msg.obj = object;

        this.sendMessage(msg);
    }
}
