/*
 * Carries one boxed Boolean, so the flag may also be null.
 */
package com.calvidor.littlehome.event;

public class SetNavigationInputFlagEvent {
    public Boolean navigationInputFlag;

    public SetNavigationInputFlagEvent(Boolean navigationInputFlag) {
        this.navigationInputFlag = navigationInputFlag;
    }
}
