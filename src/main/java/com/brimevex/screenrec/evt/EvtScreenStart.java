/*
 * Holds no fields, so its type is the only information it carries.
 */
package com.brimevex.screenrec.evt;

public class EvtScreenStart {
    public EvtScreenStart() {
    }
}
