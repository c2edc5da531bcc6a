package com.fenmetix.client.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetix.client.R;

/**
 * Custom Dialog Box for displaying alert messages to user
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Constructor
     *
     * @param context the application context from where this is being instantiated
     * @param message the message to be displayed to the user
     */
    public CustomAlertDialog(Context context, String message) {
        super(context);
        // Inflated with no parent, so the root's layout size is not applied. Width and height come
        // from the window settings below.
        final View view = this.getLayoutInflater().inflate(R.layout.alert_custom, null);

        this.setContentView(view);
        if (this.getWindow() != null)
            this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 85% of the screen width, truncated: 1080 px gives 918.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        this.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.CENTER);

        // Setup Dialog View
        TextView tvMessage = (TextView) view.findViewById(R.id.tv1);
        tvMessage.setText(message);
        // Confirm only closes the dialog. No result is reported.
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
        });
    }

}
