/*
 * Stores login and profile strings in the app's default SharedPreferences, one fixed key per
 * value. Each getter returns "" when its key was never set. Each setter writes one key through an
 * editor with commit, which saves synchronously on the calling thread. ClearAllData removes every
 * key in that default file, including any written by other code in the app, not just the ones
 * named here.
 */
package com.braratro.securewindow.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
	private final SharedPreferences mPrefs;
	/**
	 * All instances read the same default preferences file, so a value set through one instance is
	 * seen through every other.
	 */
	private String PREF_Email = "Email";
	private String PREF_UserId = "UserId";
	private String PREF_Success = "Success";
	private String PREF_Message = "Message";
	private String PREF_AuthCode = "auth_code";
	private String PREF_IsLogin = "IsLogin";
	private String PREF_FirstName = "FirstName";
	private String PREF_LastName = "LastName";

	public PreferenceHelper(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getEmail() {
		return mPrefs.getString(PREF_Email, "");
	}

	public void setEmail(String Email) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_Email, Email);
		edit.commit();
	}
	
	public String getFirstName() {
		return mPrefs.getString(PREF_FirstName, "");
	}

	public void setFirstName(String FirstName) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_FirstName, FirstName);
		edit.commit();
	}
	public String getLastName() {
		return mPrefs.getString(PREF_LastName, "");
	}

	public void setLastName(String LastName) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_LastName, LastName);
		edit.commit();
	}

	public String getUserId() {
		return mPrefs.getString(PREF_UserId, "");
	}

	public void setUserId(String UserId) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_UserId, UserId);
		edit.commit();
	}

	public String getSuccess() {
		return mPrefs.getString(PREF_Success, "");
	}

	public void setSuccess(String Success) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_Success, Success);
		edit.commit();
	}

	public String getMessage() {
		return mPrefs.getString(PREF_Message, "");
	}

	public void setMessage(String Message) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_Message, Message);
		edit.commit();
	}

	/**
	 * The login flag is kept as a string rather than a boolean, so callers compare text, and ""
	 * means it was never set or was cleared.
	 */
	public String getIsLogin() {
		return mPrefs.getString(PREF_IsLogin, "");
	}

	public void setIsLogin(String IsLogin) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_IsLogin, IsLogin);
		edit.commit();
	}

	public void ClearAllData() {

		SharedPreferences.Editor edit = mPrefs.edit();
		edit.clear();
		edit.commit();
	}
	
	public String getAuthCode() {
		return mPrefs.getString(PREF_AuthCode, "");
	}

	public void setAuthCode(String AuthCode) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(PREF_AuthCode, AuthCode);
		edit.commit();
	}

}
