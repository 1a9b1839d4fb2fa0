/*
 * Pairs a window type id with its type text, both starting as empty strings.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class WindowTypeDetails implements Serializable{

	String WindowTypeId = "",windowType = "";

	public String getWindowTypeId() {
		return WindowTypeId;
	}

	/**
	 * The field name begins with a capital letter, so it differs from the parameter and no this
	 * prefix is needed.
	 */
	public void setWindowTypeId(String windowTypeId) {
		WindowTypeId = windowTypeId;
	}

	public String getWindowType() {
		return windowType;
	}

	public void setWindowType(String windowType) {
		this.windowType = windowType;
	}
}
