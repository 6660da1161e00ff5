package com.selnelor.dv.setting;

import com.selnelor.dv.ui.PreferModelActivityStr;

/**
 * Camera settings of the old firmware: only the System menu rows (its capture options are set in
 * the live view's popups), working as in PreferModelActivityStr.
 */
public class PreferActivity extends PreferModelActivityStr {

    @Override
    protected boolean hasModeRows() {
        return false;
    }
}
