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
     * The shared flag is left as it is, so a new API object uses a channel that is already started.
     */
    public ESHWApi() {
    }

    public abstract void sendData(String command);

    public abstract void close();
}
