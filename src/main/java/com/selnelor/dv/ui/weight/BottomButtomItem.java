/*
 * Builds a clickable, vertical, centred layout in code, with a square icon above a small centred
 * label. The setters change the icon resource and the text. The getters hand out both child views
 * so callers can restyle them, for example to recolour the label.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of the home screen's bottom tab bar: an icon above a label. HomeActivity sets both
 * and colours the label of the selected tab.
 */
public class BottomButtomItem extends LinearLayout {
    private ImageView image;
    private TextView textView;

    public BottomButtomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        image = new ImageView(context);
        // 28 dp is converted to pixels for the screen density, so it gives 56 px at density 2.0.
        // The same value sets both width and height, which keeps the icon square.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                getResources().getDisplayMetrics());
        addView(image, new LayoutParams(size, size));
        textView = new TextView(context);
        // The size is given in sp, so the label follows the user's font scale as well as the
        // density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    public void setBtnText(String text) {
        textView.setText(text);
    }
}
