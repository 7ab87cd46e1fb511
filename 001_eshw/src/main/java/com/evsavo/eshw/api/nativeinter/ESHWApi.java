package com.evsavo.eshw.api.nativeinter;

import android.content.Context;

/**
 * Base for hardware channels; the context and init flag are static, so they are shared by every
 * subclass instance.
 */
public abstract class ESHWApi {

    protected static Context mContext;

    protected static boolean inited = false;

    protected String connectId;

    /**
     * Creating any instance clears the shared flag, so startBluetooth must run again after a new
     * API object is built.
     */
    public ESHWApi() {
        // every new instance resets the shared initialization flag
        inited = false;
    }

    public abstract void sendData(String command);

    public abstract void close();
}
