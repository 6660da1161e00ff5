/*
 * Builds the progress dialog in one step: the Builder collects the title and message, and create()
 * makes a title-less dialog whose content is the inflated layout with those two texts set. Showing
 * and dismissing the dialog are left to the caller.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gku.supermo.R;

/**
 * A dialog with a title, a spinning progress bar and a message, shown while the phone connects to
 * a camera's Wi-Fi. Made through its Builder.
 */
public class CustomDialog_Progress extends Dialog {

    public CustomDialog_Progress(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;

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

        public CustomDialog_Progress create() {
            CustomDialog_Progress dialog = new CustomDialog_Progress(context);
            // Must come before setContentView, since Android rejects window features requested
            // after content is added; it hides the platform title so only the layout's own title
            // shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_progress, null);
            ((TextView) layout.findViewById(R.id.progress_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.progress_dialog_message)).setText(message);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
