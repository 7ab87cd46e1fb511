/*
 * Base for transport managers: holds one application context shared by all subclasses, the init
 * flag and type, and the init callback that initConnectService stores.
 */
package com.evsavo.eshw.connect;

import android.content.Context;

import com.evsavo.eshw.connect.config.base.ConnectType;
import com.evsavo.eshw.util.codeblock.Block;

public abstract class ConnectManager {

    protected static Context mContext;

    protected boolean inited;

    protected ConnectType type;

    protected Block initBlock;

    /**
     * Only keeps the first context and stores the callback; this base never runs it or sets
     * inited.
     */
    public void initConnectService(Context context, Block initBlock) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        this.initBlock = initBlock;
    }

    public void stopConnectService() {

    }

    public ConnectType getType() {
        return type;
    }

    public boolean isInited() {
        return inited;
    }
}
