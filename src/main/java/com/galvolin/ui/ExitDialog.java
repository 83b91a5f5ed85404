/*
 * Shows a non-cancelable exit dialog with confirm and cancel buttons and reports the choice to an
 * ExitListener. exit() may be called from any thread because it posts show() to the activity's UI
 * thread, where the AlertDialog is built and shown.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvolin.utils.NotProguard;
import com.galvolin.utils.GalvolinString;

public class ExitDialog implements NotProguard {
	public interface ExitListener{
		public void onConfirm();
		public void onCancel();
	}
	private void show(Activity activity, final ExitListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// setCancelable(false) stops the back key from dismissing the dialog, so it closes through
		// one of the two buttons.
		builder.setMessage(GalvolinString.exit_title)
		.setCancelable(false)
		.setPositiveButton(GalvolinString.exit_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				listener.onConfirm();
			}
		})
		.setNegativeButton(GalvolinString.exit_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				listener.onCancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	public void exit(final Activity activity, final ExitListener listener){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show(activity, listener);
			}
		});
	}
}
