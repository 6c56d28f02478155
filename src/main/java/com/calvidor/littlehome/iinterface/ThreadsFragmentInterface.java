/*
 * Declares a single no-argument hook, scrollTopWebView, for implementers to provide.
 */
package com.calvidor.littlehome.iinterface;

public interface ThreadsFragmentInterface {
    void scrollTopWebView();
}
