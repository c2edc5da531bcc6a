package com.fenmetix.client.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenmetix.client.R;

public class CustomProgressDialog extends ProgressDialog {

	private Activity activity;

	/**
	 * Constructor
	 * Creates a modal progress bar dialog that cannot be cancelled by the user
	 *
	 * @param activity the application activity that is instantiating the progress bar
	 * @param message the message to display to the user
	 */
	public CustomProgressDialog(Activity activity, String message) {
		super(activity, R.style.progress_dialog_style);

		// The back key and outside touches do not cancel this dialog.
		setCancelable(false);
		setMessage(message);

		this.activity = activity;
	}

	/**
	 * Constructor
	 * Creates a general progress bar dialog that cannot be cancelled by the user
	 *
	 * @param context  the application context from where this is being instantiated
	 * @param message  the message to display to the user
	 * @param addCancel if true, display a cancel button
	 * @param onCancel the callback on cancel button click
	 */
	public CustomProgressDialog(Context context, final String message, final boolean addCancel, final DialogInterface.OnClickListener onCancel) {
		// Unlike the Activity constructor, this one does not keep a reference to the caller.
		super(context, R.style.progress_dialog_style);
		setCancelable(false);
		setMessage(message);
		if(addCancel) {
			setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
				// Dismissed before the callback runs. onCancel must be non-null whenever addCancel
				// is true.
				dialog.dismiss();
				onCancel.onClick(dialog, which);
			});
		}
	}

	/**
	 * Cancel this progress dialog, only if it is currently showing
	 */
	@Override
	public void cancel() {
		// Calls on a dialog that is not showing are ignored, so no cancel listener fires then.
		if (isShowing())
		super.cancel();
	}
}
