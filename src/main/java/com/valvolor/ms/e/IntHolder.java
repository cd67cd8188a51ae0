/*
 * One int, set in the constructor; with no setter it cannot change afterward.
 */
package com.valvolor.ms.e;

public class IntHolder {
    private int value;
    /**
     * initialization
     */
    public IntHolder(int value){
        this.value=value;
    }


    /**
     * Get Value
     */
    public int getValue() {
        return value;
    }
}
