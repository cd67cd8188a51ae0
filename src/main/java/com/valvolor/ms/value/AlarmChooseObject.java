package com.valvolor.ms.value;

import java.io.Serializable;

public class AlarmChooseObject implements Serializable {
	private String name;
	/**
	 * selected starts false rather than unset. name has no default and stays null until set.
	 */
	private boolean selected=false;
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
