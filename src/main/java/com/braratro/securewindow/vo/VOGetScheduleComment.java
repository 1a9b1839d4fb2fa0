/*
 * Represents one schedule comment on a lot, keeping both local and server identifiers for the lot
 * and installation next to the comment text, date, installer details, visit flags and the synced
 * and saved markers. It is a Serializable holder of strings with getter and setter pairs and no
 * logic of its own.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class VOGetScheduleComment implements Serializable {

	/**
	 * Every field starts as the empty string except server_lot_comment_id, which has no
	 * initializer and so stays null until set; the local and server id pairs are independent
	 * fields, and nothing here keeps them consistent with each other.
	 */
	String id="",lot_number="",installer_id="",server_lot_id="",local_lot_id="",local_installation_id="",server_installation_id="",comments="",date="",is_knocked_on_door="",is_Letter_left="",synced="",saved="",installer_name="",server_lot_comment_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLot_number() {
		return lot_number;
	}

	public void setLot_number(String lot_number) {
		this.lot_number = lot_number;
	}

	public String getInstaller_id() {
		return installer_id;
	}

	public void setInstaller_id(String installer_id) {
		this.installer_id = installer_id;
	}

	public String getServer_lot_id() {
		return server_lot_id;
	}

	public void setServer_lot_id(String server_lot_id) {
		this.server_lot_id = server_lot_id;
	}

	public String getLocal_lot_id() {
		return local_lot_id;
	}

	public void setLocal_lot_id(String local_lot_id) {
		this.local_lot_id = local_lot_id;
	}

	public String getLocal_installation_id() {
		return local_installation_id;
	}

	public void setLocal_installation_id(String local_installation_id) {
		this.local_installation_id = local_installation_id;
	}

	public String getServer_installation_id() {
		return server_installation_id;
	}

	public void setServer_installation_id(String server_installation_id) {
		this.server_installation_id = server_installation_id;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIs_knocked_on_door() {
		return is_knocked_on_door;
	}

	public void setIs_knocked_on_door(String is_knocked_on_door) {
		this.is_knocked_on_door = is_knocked_on_door;
	}

	public String getIs_Letter_left() {
		return is_Letter_left;
	}

	public void setIs_Letter_left(String is_Letter_left) {
		this.is_Letter_left = is_Letter_left;
	}

	/**
	 * Returns the marker exactly as stored; its meaning depends on whatever value the caller
	 * wrote, since the class defines no set of allowed values.
	 */
	public String getSynced() {
		return synced;
	}

	public void setSynced(String synced) {
		this.synced = synced;
	}

	public String getSaved() {
		return saved;
	}

	public void setSaved(String saved) {
		this.saved = saved;
	}

	public String getInstaller_name() {
		return installer_name;
	}

	public void setInstaller_name(String installer_name) {
		this.installer_name = installer_name;
	}

	/**
	 * Unlike the other getters, this one returns null when the setter has never been called.
	 */
	public String getServer_lot_comment_id() {
		return server_lot_comment_id;
	}

	public void setServer_lot_comment_id(String server_lot_comment_id) {
		this.server_lot_comment_id = server_lot_comment_id;
	}
}
