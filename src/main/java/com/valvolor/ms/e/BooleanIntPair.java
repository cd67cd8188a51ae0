/*
 * Pairs a boolean flag with an int count, both set once at construction.
 */
package com.valvolor.ms.e;

public class BooleanIntPair {

    private boolean flag;
    private int count;

    public BooleanIntPair(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }


    public boolean getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }
}
