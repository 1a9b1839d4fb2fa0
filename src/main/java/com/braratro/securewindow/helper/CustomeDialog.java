package com.braratro.securewindow.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class CustomeDialog {

	/**
	 * Asks with the given message; Yes finishes the activity, No only closes the dialog.
	 */
	public static void ExitDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}
}
