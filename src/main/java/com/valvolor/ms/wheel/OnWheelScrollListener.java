/*
 * Callbacks given the WheelView when a scroll starts and ends.
 */
package com.valvolor.ms.wheel;

import com.valvolor.ms.view.WheelView;

/**
 * 当前在滚动的Listener
 */
public interface OnWheelScrollListener {
	void onScrollStart(WheelView wheel);

	void onScrollEnd(WheelView wheel);
}
