/*
 * Holds query results as a list of rows, each a LinkedHashMap from column name to string value in
 * insertion order, built by calling CreateRow, then set_Lmap per column, then AddRow.
 */
package com.braratro.securewindow.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataHolder {
	private ArrayList<LinkedHashMap<String, String>> _Listholder;
	private LinkedHashMap<String, String> _lmap;

	public DataHolder() {
		_Listholder = new ArrayList<LinkedHashMap<String, String>>();
	}

	/**
	 * Before the first CreateRow, _lmap is null and this throws NullPointerException.
	 */
	public void set_Lmap(String fieldname, String fielVal) {
		_lmap.put(fieldname, fielVal);
	}

	public ArrayList<LinkedHashMap<String, String>> get_Listholder() {
		return _Listholder;
	}

	public void CreateRow() {
		_lmap = new LinkedHashMap<String, String>();
	}

	public void AddRow() {
		_Listholder.add(_lmap);
	}

}
