/*
 * Bundles the values used to update a lot: identifying data and an auth code, lock notes,
 * scheduling details such as preferred time, end date-time and contact, and comments. Every value
 * is a string that is stored and returned unchanged, and the class makes no check on format or
 * presence.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class UpdateLotVO implements Serializable{

	/**
	 * All fields start as the empty string, so an unset value reads as "" instead of null; a
	 * caller that needs to know whether a value was supplied has to test for emptiness.
	 */
	String lot_id = "",email = "",auth_code = "",locks_not_require = "",lock_comment = "",lot_number = "",preferred_time = "";
	/**
	 * The date-time and phone values are held as free text, so whatever format the caller writes
	 * is exactly what is read back.
	 */
	String to_datetime="",person_of_contact="",phone_number="",schedule_comment="",installer_lot_comment="";

	public String getLot_id() {
		return lot_id;
	}

	public void setLot_id(String lot_id) {
		this.lot_id = lot_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAuth_code() {
		return auth_code;
	}

	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}

	public String getLocks_not_require() {
		return locks_not_require;
	}

	public void setLocks_not_require(String locks_not_require) {
		this.locks_not_require = locks_not_require;
	}

	public String getLock_comment() {
		return lock_comment;
	}

	public void setLock_comment(String lock_comment) {
		this.lock_comment = lock_comment;
	}

	public String getLot_number() {
		return lot_number;
	}

	public void setLot_number(String lot_number) {
		this.lot_number = lot_number;
	}

	public String getPreferred_time() {
		return preferred_time;
	}

	public void setPreferred_time(String preferred_time) {
		this.preferred_time = preferred_time;
	}

	public String getPerson_of_contact() {
		return person_of_contact;
	}

	public void setPerson_of_contact(String person_of_contact) {
		this.person_of_contact = person_of_contact;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}


	public String getSchedule_comment() {
		return schedule_comment;
	}

	public void setSchedule_comment(String schedule_comment) {
		this.schedule_comment = schedule_comment;
	}

	public String getTo_datetime() {
		return to_datetime;
	}

	/**
	 * No parsing happens here, so an invalid date-time string is accepted and returned unchanged.
	 */
	public void setTo_datetime(String to_datetime) {
		this.to_datetime = to_datetime;
	}

	public String getInstaller_lot_comment() {
		return installer_lot_comment;
	}

	public void setInstaller_lot_comment(String installer_lot_comment) {
		this.installer_lot_comment = installer_lot_comment;
	}
}
