package com.valvolor.ms.wheel;

import java.util.List;

/**
 * 滚轮视图的适配器
 */
public class ListWheelAdapter<T>  implements WheelAdapter {
	// items
	List<T> items;

	/**
	 * Constructor
	 * @param items items list
	 */
	public ListWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		// An index past the end gives an empty string instead of throwing.
		return items.size()>index? items.get(index).toString():"";
	}

	@Override
	public int getMaximumLength() {
		// The longest item text, read from the list as it is now.
		int maxLength = 0;
		for (T item : items) {
			maxLength = Math.max(maxLength, item.toString().length());
		}
		return maxLength;
	}
}
