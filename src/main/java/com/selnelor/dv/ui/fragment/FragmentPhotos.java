/*
 * Supplies FragmentMediaList with the photo tab's settings: page number 2, FileUtils.isPhoto as
 * the test for which file paths belong here, and the photo item icon.
 */
package com.selnelor.dv.ui.fragment;

import com.gku.supermo.R;
import com.selnelor.dv.refesh.FileUtils;

/**
 * The photos tab of the local gallery (page 2 of CameraParmeras.CURRENT_PAGES).
 */
public class FragmentPhotos extends FragmentMediaList {

    public static FragmentPhotos newInstance() {
        return new FragmentPhotos();
    }

    @Override
    protected int page() {
        return 2;
    }

    @Override
    protected boolean isMine(String path) {
        return FileUtils.isPhoto(path);
    }

    @Override
    protected int icon() {
        return R.drawable.media_item_photo;
    }
}
