/*
 * Wraps one Activity and routes every system lookup through it: preferences, connectivity, the
 * input method, strings and dialogs. The progress dialog is the only state kept between calls.
 * ShowProgress keeps at most one open, and HideProgress dismisses it and forgets it, so both can
 * be called repeatedly and in either order.
 */
package com.braratro.securewindow.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.braratro.securewindow.R;
import com.braratro.securewindow.view.ProgressHUD;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Helpers shared by the activity and its fragments: HTTP clients, stored preferences, network
 * check, alerts, the progress dialog, the keyboard and e-mail checks.
 */
public class Utility {
	private Activity mActivity;
	private ProgressHUD mProgressHUD;

	public Utility(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Builds a new client on each call, with 60-second connect, read and write timeouts. Nothing
	 * is cached between calls.
	 */
	public OkHttpClient getClient() {
		return new OkHttpClient.Builder()
				.connectTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * Only the connect and read timeouts are set, to 30 seconds; the write timeout stays at
	 * OkHttp's default.
	 */
	public OkHttpClient getSimpleClient() {
		return new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	private SharedPreferences getPrefs() {
		// The private preferences file named by Constant.PREFS_NAME, shared by the read and the
		// clear below.
		return mActivity.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getAppPrefString(String key) {
		// A missing key reads as an empty string, so an unset key and a stored empty value look
		// the same.
		return getPrefs().getString(key, "");
	}

	public void clearAllPrefData() {
		// commit writes synchronously, so the preferences are already empty when this returns.
		getPrefs().edit().clear().commit();
	}

	public boolean haveInternet() {
		ConnectivityManager manager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a null active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void errorDialog(String message) {
		errorDialogWithTitle(mActivity.getString(R.string.app_name), message);
	}

	public void errorDialogWithTitle(String title, String message) {
		new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	public void ShowProgress(boolean cancelable) {
		// Opens a dialog only when none is showing, so repeated calls during one request do not
		// stack dialogs.
		if (mProgressHUD == null || !mProgressHUD.isShowing()) {
			mProgressHUD = ProgressHUD.showDialog(mActivity, true, cancelable, null);
		}
	}

	public void HideProgress() {
		if (mProgressHUD != null && mProgressHUD.isShowing()) {
			mProgressHUD.dismiss();
		}
		// Reset even when the dialog was already gone, so the next ShowProgress creates a fresh
		// one.
		mProgressHUD = null;
	}

	public void hideKeyboard() {
		View view = mActivity.getCurrentFocus();
		// With nothing focused, the decor view's window token is used, so the keyboard can still
		// be closed.
		if (view == null) {
			view = mActivity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public boolean isValidEmail(String email) {
		// Null and empty are rejected before the pattern runs, so the matcher never receives null.
		return email != null && email.length() > 0
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
