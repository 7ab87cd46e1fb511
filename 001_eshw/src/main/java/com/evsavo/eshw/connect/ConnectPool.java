/*
 * Process-wide registry of connection tasks reached through a holder singleton. Each public method
 * locks on the pool instance. Tasks are stored under generated ids that are also written into each
 * task, and removal clears that id.
 */
package com.evsavo.eshw.connect;

import com.evsavo.eshw.connect.config.base.ConnectConfig;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectPool {

    /**
     * With access order (third argument true), each get moves the entry to the end, so iteration
     * runs from least to most recently accessed.
     */
    LinkedHashMap<String, ConnectTask> connectPool = new LinkedHashMap<String, ConnectTask>(0, 0.75f, true);

    private static class SingletonFactory {
        private static ConnectPool instance = new ConnectPool();
    }

    private ConnectPool() {
    }

    public static ConnectPool getInstance() {
        return SingletonFactory.instance;
    }

    /**
     * Adding the same task twice stores it under two ids, with the task keeping only the newest
     * one.
     */
    public String addTask(ConnectTask connectTask) {
        synchronized (this) {
            String connectId = getTaskId(connectTask);
            connectTask.setTaskId(connectId);
            connectPool.put(connectId, connectTask);
            return connectId;
        }
    }

    public void excuteTask(String connectId) {
        synchronized (this) {
            ConnectTask connectTask = getTask(connectId);
            if (connectTask != null) {
                connectTask.connect();
            }
        }
    }

    /**
     * Returns the removed task, or null if the id is unknown. The id is cleared and the entry
     * dropped before close runs.
     */
    public ConnectTask removeTask(String connectId) {
        synchronized (this) {
            ConnectTask connectTask = connectPool.get(connectId);
            if (connectTask != null) {
                connectTask.setTaskId(null);
                connectPool.remove(connectId);
                connectTask.close();
            }
            return connectTask;
        }
    }

    /**
     * Disconnects every task and clears its id, then empties the pool; unlike removeTask, the
     * tasks are not closed.
     */
    public void removeAllTask(String connectId) {
        synchronized (this) {
            for (Iterator<Map.Entry<String, ConnectTask>> it = connectPool.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ConnectTask> item = it.next();
                ConnectTask connectTask = item.getValue();
                connectTask.setTaskId(null);
                connectTask.disconnect();
            }
            connectPool.clear();
        }
    }

    public ConnectTask getTask(String connectId) {
        synchronized (this) {
            return connectPool.get(connectId);
        }
    }

    /**
     * Linear scan returning the first task whose config is equal by ConnectConfig.equals, or null;
     * iterating the entry set does not change the access order.
     */
    public ConnectTask getTask(ConnectConfig connectConfig) {
        synchronized (this) {
            for (Iterator<Map.Entry<String, ConnectTask>> it = connectPool.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ConnectTask> item = it.next();
                ConnectTask connectTask = item.getValue();
                if (connectConfig.equals(connectTask.getConfig())) {
                    return connectTask;
                }
            }
            return null;
        }
    }

    /**
     * Example: hashCode 12345 at a millisecond count of 5000 gives "$ESHW123455000".
     */
    private String getTaskId(Object object) {
        return "$ESHW" + object.hashCode() + System.currentTimeMillis();
    }
}
