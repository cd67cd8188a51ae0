/*
 * Single-method callback that hands a String result to `onResult`.
 */
package com.valvolor.ms.f;

public interface StringCallback {
    void onResult(String content);
}
