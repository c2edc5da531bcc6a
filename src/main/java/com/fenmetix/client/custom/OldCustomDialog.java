/*
 * Builds and immediately shows a modal dialog from one shared layout, adapting it to one of
 * several layout codes by filling texts, hints and icons and by hiding rows that are not needed.
 * The codes cover password reset variants, logout, password change, registration confirmation,
 * unsubscribe and entitlement cancellation. Each code is compared against an integer resource, so
 * a code that matches nothing shows the inflated layout unchanged. Showing the dialog triggers
 * onCreate, which wires the buttons: cancel dismisses, and confirm hands this dialog and the
 * layout code to the listener, which can then read the fields, for example through passwordsEqual.
 */
package com.fenmetix.client.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenmetix.client.R;
import com.fenmetix.client.utils.DialogClickListener;

/**
 * Custom Dialog Widget
 * This Customized Dialog can be used as a replacement for the default Android Dialog object
 * Depending on the passed constructor parameter, various dialogs for different purposes will be displayed
 * Confirmation is passed to the listener's {@code dialogConfirm()} method
 */
public class OldCustomDialog extends Dialog {

	/** Reference to the UI dialog listener */
	private DialogClickListener dialogClickListener;

	/** The layout view to be inflated */
	private View view;

	/** Reference to the current view */
	private OldCustomDialog dialog;

	/** The actual dialog layout */
	private int currentLayout;

	/**
	 * GONE makes the view give up its space in the layout as well as vanish, unlike INVISIBLE.
	 */
	private void removeView(final View view) {
		view.setVisibility(View.GONE);
	}

	private void editTextSetHint(final View view, final int editTextID, final int stringResourceID) {
		((EditText) view.findViewById(editTextID)).setHint(stringResourceID);
	}

	/**
	 * Always targets editText1, unlike the overload above, which takes the field id.
	 */
	private void editTextSetHint(final View view, final String string) {
		((EditText) view.findViewById(R.id.editText1)).setHint(string);
	}

	private void editTextSetText(final View view, final String string) {
		((EditText) view.findViewById(R.id.editText1)).setText(string);
	}

	private void textViewSetText(final View view, final int textViewID, final int stringResourceID) {
		((TextView) view.findViewById(textViewID)).setText(stringResourceID);
	}

	private void textViewSetText(final View view, final int textViewID, final String string) {
		((TextView) view.findViewById(textViewID)).setText(string);
	}

	private void imageViewSetImage(final View view, final int imageViewID, final int drawableResourceID) {
		ImageView imageView = ((ImageView) view.findViewById(imageViewID));
		imageView.setImageResource(0); // Clear image first
		imageView.setImageResource(drawableResourceID);
	}

	/**
	 * Constructor
	 * Builds the dialog for the given layout type and shows it
	 *
	 * @param context                 the application context from where this is being instantiated
	 * @param layout                  The type of layout (e.g. logout/pw reset ect.)
	 * @param layoutViewString        Text shown in the dialog (e.g. the user's mail for the reset pw layout)
	 * @param onDialogClickedListener the callback routine once the confirmation button is clicked
	 */
	public OldCustomDialog(final Context context, final int layout, final String layoutViewString, final DialogClickListener onDialogClickedListener) {
		super(context, R.style.CustomDialog);

		this.dialogClickListener = onDialogClickedListener;

		this.currentLayout = layout;
		// Inflated with no parent, so the root layout params of dialog_custom are not applied; the
		// width is set on the window further down instead.
		this.view = this.getLayoutInflater().inflate(R.layout.dialog_custom, null);

		// Layout codes are integer resources, so each branch reads its code from the context; an
		// unmatched code skips every branch and leaves all rows visible.
		if (currentLayout == context.getResources().getInteger(R.integer.dialog_pw_reset)) {

			// A non-empty string, such as a prefilled mail, goes into editText1 as text; a null or
			// empty string shows a hint asking for the mail instead.
			if (layoutViewString != null && !layoutViewString.equals("")) {
				editTextSetText(view, layoutViewString);
			} else {
				editTextSetHint(view, context.getResources().getString(R.string.old_custom_dialog_enter_mail));
			}

			((TextView) view.findViewById(R.id.textView4)).setVisibility(View.VISIBLE);

			// The same five views are hidden in the logout, unsubscribe and cancel-entitlement
			// branches, and all of them except tv_title in the registration branch.
			removeView(view.findViewById(R.id.tv_title));
			removeView(view.findViewById(R.id.view_a));
			removeView(view.findViewById(R.id.ll_b));
			removeView(view.findViewById(R.id.view_b));
			removeView(view.findViewById(R.id.ll_c));
		}
		else if(currentLayout == context.getResources().getInteger(R.integer.dialog_pw_reset_manual_input)) {

			// Manual input keeps all three rows: a confirmation code plus the new password entered
			// twice, and passwordsEqual later compares the two password entries.
			textViewSetText(view, R.id.tv_title, R.string.alert_title_password_reset);
			editTextSetHint(view, R.id.editText1, R.string.alert_title_confirmation_code);
			editTextSetHint(view, R.id.editText2, R.string.alert_placeholder_new_password);
			editTextSetHint(view, R.id.editText3, R.string.alert_placeholder_confirm_new_password);

			imageViewSetImage(view, R.id.imageView1, R.drawable.ic_recovery);
			imageViewSetImage(view, R.id.imageView2, R.drawable.ic_password2);
			imageViewSetImage(view, R.id.imageView3, R.drawable.ic_password2);
		}
		else if (currentLayout == context.getResources().getInteger(R.integer.dialog_pw_reset_automatic_input)) {

			textViewSetText(view, R.id.tv_title,  R.string.alert_title_password_reset);

			// showNext moves switcher1 to its next child, and textView1 is looked up within the
			// switcher to receive layoutViewString.
			ViewSwitcher vs = view.findViewById(R.id.switcher1);
			vs.showNext();
			textViewSetText(vs, R.id.textView1, layoutViewString);

			editTextSetHint(view, R.id.editText2, R.string.alert_placeholder_new_password);
			editTextSetHint(view, R.id.editText3, R.string.alert_placeholder_confirm_new_password);

			imageViewSetImage(view, R.id.imageView1, R.drawable.ic_recovery);
			imageViewSetImage(view, R.id.imageView2, R.drawable.ic_password2);
			imageViewSetImage(view, R.id.imageView3, R.drawable.ic_password2);
		}
		else if (currentLayout == context.getResources().getInteger(R.integer.dialog_logout)) {

			// Uses the same switcher flip as the automatic reset, but with a fixed logout message
			// and only the first row left visible.
			ViewSwitcher vs = view.findViewById(R.id.switcher1);
			vs.showNext();
			textViewSetText(vs, R.id.textView1, R.string.alert_message_logout);

			imageViewSetImage(view, R.id.imageView1, R.drawable.ic_nav5);

			removeView(view.findViewById(R.id.tv_title));
			removeView(view.findViewById(R.id.view_a));
			removeView(view.findViewById(R.id.ll_b));
			removeView(view.findViewById(R.id.view_b));
			removeView(view.findViewById(R.id.ll_c));
		}
		else if (currentLayout == context.getResources().getInteger(R.integer.dialog_pw_change)) {

			textViewSetText(view, R.id.tv_title, R.string.alert_title_change_password);

			imageViewSetImage(view, R.id.imageView1, R.drawable.ic_password);
			imageViewSetImage(view, R.id.imageView2, R.drawable.ic_password2);
			imageViewSetImage(view, R.id.imageView3, R.drawable.ic_password2);

			// editText1 becomes a masked field only in this branch, for the current password; the
			// other branches leave it as plain text.
			EditText editText = (EditText) view.findViewById(R.id.editText1);
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			editTextSetHint(view, R.id.editText1, R.string.alert_placeholder_current_password);
			editTextSetHint(view, R.id.editText2, R.string.alert_placeholder_new_password);
			editTextSetHint(view, R.id.editText3, R.string.alert_placeholder_confirm_new_password);
		}
		else if (currentLayout == context.getResources().getInteger(R.integer.dialog_confirm_registration)) {

			// A string containing @ is treated as an address: it replaces the %@01 placeholder in
			// the title, and the field asks for the code. Otherwise the string, possibly null,
			// goes straight into editText1, so a value of "123456" is prefilled under a generic
			// title.
			if(layoutViewString != null && layoutViewString.contains("@")) {
				textViewSetText(view, R.id.tv_title, context.getString(R.string.alert_title_register_success).replace("%@01", layoutViewString));
				editTextSetHint(view, R.id.editText1, R.string.alert_title_confirmation_code);
			} else {
				textViewSetText(view, R.id.tv_title, context.getString(R.string.old_custom_dialog_confirm_confirmation_number));
				editTextSetText(view, layoutViewString);
			}
			((TextView)view.findViewById(R.id.tv_title)).setTextSize(15);

			imageViewSetImage(view, R.id.imageView1, R.drawable.ic_recovery);

			removeView(view.findViewById(R.id.view_a));
			removeView(view.findViewById(R.id.ll_b));
			removeView(view.findViewById(R.id.view_b));
			removeView(view.findViewById(R.id.ll_c));
		}
		else if (currentLayout == context.getResources().getInteger(R.integer.dialog_unsubscribe)) {

			ViewSwitcher vs = view.findViewById(R.id.switcher1);
			vs.showNext();
			textViewSetText(vs, R.id.textView1, R.string.alert_message_unsubscribe);

			imageViewSetImage(view, R.id.imageView1, R.drawable.ic_nav5);

			removeView(view.findViewById(R.id.tv_title));
			removeView(view.findViewById(R.id.view_a));
			removeView(view.findViewById(R.id.ll_b));
			removeView(view.findViewById(R.id.view_b));
			removeView(view.findViewById(R.id.ll_c));
		}
		else if (currentLayout == context.getResources().getInteger(R.integer.dialog_cancel_entitlement)) {

			ViewSwitcher vs = view.findViewById(R.id.switcher1);
			vs.showNext();
			textViewSetText(vs, R.id.textView1, R.string.alert_title_cancel_voucher);

			imageViewSetImage(view, R.id.imageView1, R.drawable.ic_nav5);

			removeView(view.findViewById(R.id.tv_title));
			removeView(view.findViewById(R.id.view_a));
			removeView(view.findViewById(R.id.ll_b));
			removeView(view.findViewById(R.id.view_b));
			removeView(view.findViewById(R.id.ll_c));
		}

		// Content is set only after the branch setup, so every change made above is on the view
		// the dialog shows.
		this.setContentView(view);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Dims what lies behind the dialog to 0.8 of full darkness.
			getWindow().getAttributes().dimAmount = 0.8f;
		}

		// Width is 85% of the display; a 1080 px wide screen gives (int) 918.0 = 918 px, and the
		// height wraps the content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		this.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.CENTER);

		// 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, so the dialog resizes when
		// the keyboard appears instead of being covered by it.
		this.getWindow().setSoftInputMode(16);

		// Activate onCreate
		dialog = this;
		// show() triggers onCreate, which needs the view and listener fields set already. dialog
		// is assigned first because the confirm callback and passwordsEqual read it.
		this.show();
	}

	/**
	 * The Dialog layout onCreate
	 * Sets up the cancel and confirm button listeners
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clicked cancel button
		((Button)view.findViewById(R.id.btn_cancel)).setOnClickListener(v -> {
			// Cancel only dismisses; the listener is not told.
			dismiss();
		});

		// Clicked action button
        ((Button)view.findViewById(R.id.btn_confirm)).setOnClickListener(v -> {
			// Confirm leaves the dialog open; the listener receives the dialog and the layout code
			// to tell which variant was confirmed, and nothing here dismisses it.
			dialogClickListener.dialogConfirm(dialog, currentLayout);
        });
	}

	/**
	 * Checks if the 2 password text fields in the dialog box contain the same text
	 *
	 * @return true if both fields contain the same text
	 */
	public boolean passwordsEqual() {
		// Reads the fields through dialog, so it works only after the constructor has run. Hidden
		// rows still hold their EditTexts, and two empty fields compare equal.
		return ((EditText)dialog.findViewById(R.id.editText2)).getText().toString().equals(((EditText)dialog.findViewById(R.id.editText3)).getText().toString());
	}

	/**
	 * Skipping super means a touch outside the dialog never cancels it.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {return true; } // Consume this touch event not parents
}
