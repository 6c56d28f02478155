/*
 * Declares a boolean back-button hook and a tab-selection callback for implementers.
 */
package com.calvidor.littlehome.iinterface;

public interface MainActivityFragmentInterface {
    boolean tryHandleBackButton();
    void onTabSelected();
}
