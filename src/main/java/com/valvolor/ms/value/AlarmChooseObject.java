package com.valvolor.ms.value;

import java.io.Serializable;

public class AlarmChooseObject implements Serializable {
	private String strName;
	/**
	 * statue starts false rather than unset. strName has no default and stays null until set.
	 */
	private boolean statue=false;
	
	public boolean isStatue() {
		return statue;
	}
	public void setStatue(boolean statue) {
		this.statue = statue;
	}
	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
}
