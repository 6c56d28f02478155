/*
 * Declares one accessor that hands out the JavascriptReverseInterface an implementer holds.
 */
package com.calvidor.littlehome.iinterface;

import com.calvidor.littlehome.jrinterface.JavascriptReverseInterface;

public interface JRAccessInterface {
    JavascriptReverseInterface getJRInterface();
}
