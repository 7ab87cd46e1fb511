/*
 * Callback whose single method takes any number of string arguments.
 */
package com.evsavo.eshw.util.codeblock;

public interface Block
{
    public void block(String... args);
}
