/*
 * Groups three lists of lock, room and window type entries into one Serializable object, exposed
 * through plain getters and setters.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class TypesVO implements Serializable {

	/**
	 * The lists are created eagerly, so the getters return an empty list rather than null; they
	 * hand back the stored list itself, so adding to it changes this object.
	 */
	ArrayList<LockTypeVO> lock_types = new ArrayList<LockTypeVO>();
	ArrayList<RoomTypeVO> room_types = new ArrayList<RoomTypeVO>();
	ArrayList<WindowTypeVO> window_types = new ArrayList<WindowTypeVO>();

	public ArrayList<LockTypeVO> getLock_types() {
		return lock_types;
	}

	/**
	 * Stores the given reference as it is, so a null argument makes the matching getter return
	 * null.
	 */
	public void setLock_types(ArrayList<LockTypeVO> lock_types) {
		this.lock_types = lock_types;
	}

	public ArrayList<RoomTypeVO> getRoom_types() {
		return room_types;
	}

	public void setRoom_types(ArrayList<RoomTypeVO> room_types) {
		this.room_types = room_types;
	}

	public ArrayList<WindowTypeVO> getWindow_types() {
		return window_types;
	}

	public void setWindow_types(ArrayList<WindowTypeVO> window_types) {
		this.window_types = window_types;
	}
}
