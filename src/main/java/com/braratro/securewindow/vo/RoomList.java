/*
 * Describes one entry of a room list: its type, identifiers, lock counts and status, all as
 * strings that are stored and returned unchanged through getter and setter pairs.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class RoomList implements Serializable{

	/**
	 * All six fields start as the empty string, so a getter returns null only if null was passed
	 * to its setter; counts are kept as text, so callers must parse them before doing arithmetic.
	 */
	String room_type="",room_id = "", n_of_locks = "", n_of_lock_img="", room_status = "", room_type_id = "";

	public String getRoom_type() {
		return room_type;
	}

	public void setRoom_type(String room_type) {
		this.room_type = room_type;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getN_of_locks() {
		return n_of_locks;
	}

	public void setN_of_locks(String n_of_locks) {
		this.n_of_locks = n_of_locks;
	}

	public String getRoom_status() {
		return room_status;
	}

	public void setRoom_status(String room_status) {
		this.room_status = room_status;
	}

	public String getRoom_type_id() {
		return room_type_id;
	}

	public void setRoom_type_id(String room_type_id) {
		this.room_type_id = room_type_id;
	}

	public String getN_of_lock_img() {
		return n_of_lock_img;
	}

	public void setN_of_lock_img(String n_of_lock_img) {
		this.n_of_lock_img = n_of_lock_img;
	}

}
