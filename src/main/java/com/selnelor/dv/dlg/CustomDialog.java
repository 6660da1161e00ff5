/*
 * Builds a title-less, two-button dialog from layout dialog_custom. The Builder collects the
 * title, message, button texts and listeners through chained setters, and create inflates the
 * layout, fills it and wires each button. A click passes the dialog itself and
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, so one listener can serve
 * both buttons by checking which. create does not show the dialog; the caller shows the returned
 * instance.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gku.supermo.R;

/**
 * A question with a title, a message and two buttons; the buttons hand the dialog to their
 * listeners, which dismiss it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * create reads the title, message and button texts once. The button handlers read the listener
     * fields from the Builder at click time, so a listener set after create still takes effect.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Declared final so the click handlers below can capture it and pass it to the
            // caller's listeners.
            final CustomDialog dialog = new CustomDialog(context);
            // This must come before setContentView, because requesting a window feature after
            // content is added throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so the root element's own layout attributes are not
            // applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.tvDialogTitle)).setText(title);
            ((TextView) layout.findViewById(R.id.tvDialogMessage)).setText(message);
            Button positive = (Button) layout.findViewById(R.id.btnDialogPositive);
            Button negative = (Button) layout.findViewById(R.id.btnDialogNegative);
            positive.setText(positiveButtonText);
            negative.setText(negativeButtonText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the button is clicked, not when create runs, so the
                    // latest setPositiveButton call decides which listener runs.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
