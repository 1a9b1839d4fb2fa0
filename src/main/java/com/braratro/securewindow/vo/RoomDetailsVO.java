/*
 * Holds one room's identifiers and lock details as plain string properties, with each value set
 * and read through its paired getter and setter and no validation or conversion in between.
 * Instances are Serializable, so the whole record can be serialized as one object.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class RoomDetailsVO implements Serializable{

	/**
	 * None of these fields has an initializer, so each getter returns null until its setter has
	 * run, unlike the sibling value classes that start at an empty string.
	 */
	String room_id,server_room_id,lock_type,no_installed_lock,lock_id,server_lock_id;

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getServer_room_id() {
		return server_room_id;
	}

	public void setServer_room_id(String server_room_id) {
		this.server_room_id = server_room_id;
	}

	public String getLock_type() {
		return lock_type;
	}

	public void setLock_type(String lock_type) {
		this.lock_type = lock_type;
	}

	public String getNo_installed_lock() {
		return no_installed_lock;
	}

	public void setNo_installed_lock(String no_installed_lock) {
		this.no_installed_lock = no_installed_lock;
	}

	public String getLock_id() {
		return lock_id;
	}

	public void setLock_id(String lock_id) {
		this.lock_id = lock_id;
	}

	public String getServer_lock_id() {
		return server_lock_id;
	}

	public void setServer_lock_id(String server_lock_id) {
		this.server_lock_id = server_lock_id;
	}
	
	
}
