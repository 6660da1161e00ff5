/*
 * Supplies FragmentMediaList with the video tab's settings: page number 1, FileUtils.isVideo as
 * the test for which file paths belong here, and the video item icon.
 */
package com.selnelor.dv.ui.fragment;

import com.gku.supermo.R;
import com.selnelor.dv.refesh.FileUtils;

/**
 * The videos tab of the local gallery (page 1 of CameraParmeras.CURRENT_PAGES).
 */
public class FragmentVideos extends FragmentMediaList {

    public static FragmentVideos newInstance() {
        return new FragmentVideos();
    }

    @Override
    protected int page() {
        return 1;
    }

    @Override
    protected boolean isMine(String path) {
        return FileUtils.isVideo(path);
    }

    @Override
    protected int icon() {
        return R.drawable.media_item_video;
    }
}
