/*
 * Holds a single instance, created the first time getInstance is called through a nested holder
 * class, and has no other state.
 */
package com.evsavo.eshw.api;

/**
 * 硬件初始化
 */

public class ESHWInitialize {

    private static class SingletonFactory {
        private static ESHWInitialize instance = new ESHWInitialize();
    }

    private ESHWInitialize() {
    }

    public static ESHWInitialize getInstance() {
        return SingletonFactory.instance;
    }
}
