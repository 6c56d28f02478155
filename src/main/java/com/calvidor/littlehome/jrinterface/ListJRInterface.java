/*
 * Adds thread navigation and thread-creation callbacks to the reverse interface.
 */
package com.calvidor.littlehome.jrinterface;

public interface ListJRInterface extends JavascriptReverseInterface {
    void navigateToThread(String id, boolean forceRefresh);

    void navigateToCreateThread();
}
