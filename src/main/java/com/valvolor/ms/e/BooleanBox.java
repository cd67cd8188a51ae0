/*
 * Holds one boolean, fixed at construction, read-only afterward.
 */
package com.valvolor.ms.e;

public class BooleanBox {

    private boolean value;

    public BooleanBox(boolean value) {
        this.value = value;
    }


    public boolean getValue() {
        return value;
    }
}
