/*
 * Carries the values of a request about sending a PDF: a record id, the email details, an auth
 * code and several flag fields. It only stores and returns these strings and does no checking of
 * its own.
 */
package com.braratro.securewindow.vo;

import java.io.Serializable;

public class SendPDFVO implements Serializable {

	/**
	 * Each field starts as the empty string rather than null; the is_ flags are plain strings, so
	 * this class enforces no particular true or false encoding.
	 */
	String id = "",email_id = "",is_email="",email="",auth_code = "",is_installation="",is_schedule="";

	public String getEmail_id() {
		return email_id;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public String getIs_email() {
		return is_email;
	}

	public void setIs_email(String is_email) {
		this.is_email = is_email;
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

	public String getIs_installation() {
		return is_installation;
	}

	public void setIs_installation(String is_installation) {
		this.is_installation = is_installation;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_schedule() {
		return is_schedule;
	}

	public void setIs_schedule(String is_schedule) {
		this.is_schedule = is_schedule;
	}
}
