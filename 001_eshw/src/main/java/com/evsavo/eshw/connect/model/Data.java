package com.evsavo.eshw.connect.model;

/**
 * Base for the data a connection hands to its ConnectHandler; each connect type extends it.
 */
public class Data {
}
