/*
 * Holds one String, possibly null, set once and returned unchanged.
 */
package com.valvolor.ms.e;

public class StringBox {

    private String value;

    public StringBox(String value) {
        this.value = value;
    }


    public String getValue() {
        return value;
    }
}
