/*
 * Declares a single boolean back-button hook, tryHandleBackButton, for implementers.
 */
package com.calvidor.littlehome.iinterface;

public interface UserActivityFragmentInterface {
    boolean tryHandleBackButton();
}
