/*
 * Empty event type with no fields; the class itself is the signal.
 */
package com.calvidor.littlehome.event;

public class ImageChangeEvent {

    public ImageChangeEvent() {

    }
}
