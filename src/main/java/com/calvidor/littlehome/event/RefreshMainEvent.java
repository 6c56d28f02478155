/*
 * No fields or logic; an instance signals only by its type.
 */
package com.calvidor.littlehome.event;

public class RefreshMainEvent {

    public RefreshMainEvent() {
    }
}
