package com.valvolor.ms.wheel;

import com.valvolor.ms.view.WheelView;

/**
 * 当前Wheel(滚轮)在改变的时候回调
 */
public interface OnWheelChangedListener {
    /**
     * 
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
