/*
 * Shows a centred, lightly dimmed progress dialog and starts the spinner animation inside it. The
 * two static showDialog factories build the dialog, configure it, show it and return it, so the
 * caller can dismiss it later. The spinner starts only once the window's focus changes.
 */
package com.braratro.securewindow.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.braratro.securewindow.R;

public class ProgressHUD extends Dialog {

	public ProgressHUD(Activity context) {
		super(context);
	}

	public ProgressHUD(Activity context, int theme) {
		super(context, theme);
	}

	/**
	 * Runs on every focus change, whether focus is gained or lost, and starts the animation each
	 * time. It assumes the layout set in showDialog holds a spinnerImageView whose background is
	 * an AnimationDrawable, because both casts depend on those types.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();
		spinner.start();
	}

	public static ProgressHUD showDialog(Activity context,
			boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener) {

		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress_hud);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The gravity is changed on the attributes object in place; the setAttributes call below
		// applies it to the window together with the 0.2 dim.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}
	/**
	 * Does the same setup as the other overload, but uses the given title instead of an empty one.
	 */
	public static ProgressHUD showDialog(Activity context,
			boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener,String title) {

		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setTitle(title);
		dialog.setContentView(R.layout.progress_hud);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}
}
