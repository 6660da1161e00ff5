/*
 * Builds a title-less single-choice list dialog from layout dialog_custom_str. The Builder gathers
 * the title, the raw entry strings, the current value, a cancel button and the item listener, and
 * create turns them into a ListView. Each entry is displayed through FileUtils.changeStr with the
 * device language. The current value, however, is matched against the raw entries, so curSelected
 * must be given in the raw form. A tap dismisses the dialog and then calls the caller's listener
 * with the tapped position, which indexes the raw entries array.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.ui.data.FileUtils;

import java.util.Locale;

/**
 * A pick-one list: a title, the camera's values (shown localized) with the current one checked,
 * and a cancel button. Picking an entry closes the dialog and hands the entry's index to the
 * listener.
 */
public class CustomDialogStr extends Dialog {

    public CustomDialogStr(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String[] entries;
        private String curSelected;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private AdapterView.OnItemClickListener itemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The text is resolved here from a resource id with the Builder's context, whereas the
         * title is passed as a ready string.
         */
        public Builder setNegativeButton(int negativeButtonTextId, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonTextId);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setCurSelected(String curSelected) {
            this.curSelected = curSelected;
            return this;
        }

        /**
         * create reads the length of entries, so they must be set before create is called. The
         * listener later receives positions that index this same array.
         */
        public Builder setEntres(String[] entries, AdapterView.OnItemClickListener listener) {
            this.entries = entries;
            this.itemClickListener = listener;
            return this;
        }

        public CustomDialogStr create() {
            final CustomDialogStr dialog = new CustomDialogStr(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_str, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.tvDialogTitle)).setText(title);

            // Only the language code is passed on, for example "en" from en_US; the country part
            // plays no role in the translation.
            String language = Locale.getDefault().getLanguage();
            String[] shown = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                // The displayed texts go into a separate array, so entries keeps the raw values
                // used for the checked-row match below and for the caller's index lookup.
                shown[i] = FileUtils.getInstance().changeStr(entries[i], language);
            }
            ListView listView = (ListView) layout.findViewById(R.id.lvDialogItems);
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, shown));
            // The mode must be set before setItemChecked, which has no effect while the list has
            // no choice mode.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Raw values are compared. In single-choice mode each check replaces the previous one,
            // so if several entries equal curSelected the last one stays checked. With no match,
            // or a null curSelected, no row is checked.
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(curSelected)) {
                    listView.setItemChecked(i, true);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed before the callback, so it is already closing
                    // whatever the listener does.
                    dialog.dismiss();
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            });

            Button negative = (Button) layout.findViewById(R.id.btnDialogNegative);
            negative.setText(negativeButtonText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike an item tap, the cancel button does not dismiss the dialog here; the
                    // listener receives the dialog to close it.
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
