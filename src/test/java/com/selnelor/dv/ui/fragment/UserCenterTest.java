/*
 * Opens HomeActivity with APPVERSION 0, which makes the user centre tab visible, under a locale
 * qualifier that selects its set of rows, then checks row texts, taps, the browser link, the
 * WeChat dialog and the settings row. Rows are read by creating and binding a holder straight from
 * the adapter instead of from laid-out views. tap() clicks a row's item_rela and idles the looper,
 * and the asserts then read the next started activity or the latest dialog. tearDown resets
 * APPVERSION and HomeActivity.IsOutLink, statics that other test classes share.
 */
package com.selnelor.dv.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user centre tab (APPVERSION 0): its rows by country, links, the WeChat dialog and the
 * settings row.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private RecyclerView recycler;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        CameraParmeras.APPVERSION = 3;
        HomeActivity.IsOutLink = false;
    }

    /**
     * The qualifiers and APPVERSION have to be set before the activity is built; the visibility
     * assert confirms the user tab exists before it is clicked.
     */
    private void openUserCentre(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        CameraParmeras.APPVERSION = 0;
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_user).getVisibility());
        activity.findViewById(R.id.bottom_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        recycler = (RecyclerView) activity.findViewById(R.id.recycler_user);
    }

    /**
     * A new holder of the position's view type is created and bound on each call, so one call
     * never sees another's state.
     */
    private RecyclerView.ViewHolder row(int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(i).itemView.findViewById(R.id.item_title)).getText().toString());
        }
        return texts;
    }

    private void tap(int position) {
        row(position).itemView.findViewById(R.id.item_rela).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The rows and the locale choice: China gets the shops, the Chinese social rows and help; any
    // other country the international rows. Title rows have no icon nor arrow and ignore taps.
    @Test
    public void rowsFollowTheCountryAndTitlesIgnoreTaps() {
        openUserCentre("zh-rCN");
        assertEquals(Arrays.asList("Mall", "Taobao store", "JD self-run store", "JD store", "Social",
                "Sina Weibo", "WeChat official account", "", "Help", "", "Settings"), rowTexts());
        View title = row(0).itemView;
        assertEquals(View.GONE, title.findViewById(R.id.item_icon).getVisibility());
        assertEquals(View.INVISIBLE, title.findViewById(R.id.item_next).getVisibility());
        RecyclerView.ViewHolder recycled = row(0);
        // Binding the title's holder to a link row checks that binding turns the icon and arrow
        // back on, rather than keeping a title's hidden state.
        recycler.getAdapter().bindViewHolder(recycled, 1); // a title's holder reused for a link
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.item_icon).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.item_next).getVisibility());
        // Positions 0 and 4 are the titles "Mall" and "Social", and 7 and 9 are the empty-text
        // rows; none of them may start an activity or open a dialog.
        for (int position : new int[]{0, 4, 7, 9}) {
            tap(position);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        // The first screen is destroyed before reopening under another locale; the reassigned
        // controller is the one tearDown destroys.
        controller.pause().stop().destroy();

        openUserCentre("en-rUS");
        assertEquals(Arrays.asList("Social", "Facebook", "YouTube", "", "Help", "", "Settings"), rowTexts());
        assertEquals(View.VISIBLE, row(1).itemView.findViewById(R.id.item_icon).getVisibility());
    }

    // A link row opens the phone's browser; coming back shows the user centre tab.
    @Test
    public void linkOpensTheBrowserAndHomeComesBackOnTheUserCentre() {
        openUserCentre("en-rUS");
        // Row 1 in the US list is Facebook.
        tap(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/"), view.getData());

        // The camera tab is tapped, then the screen is paused and restarted as on a return from
        // the browser; afterwards IsOutLink is false and the user centre is the only fragment not
        // hidden.
        activity.findViewById(R.id.bottom_camera).performClick();
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HomeActivity.IsOutLink);
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(f instanceof FragmentUserCenter, !f.isHidden());
        }
    }

    // The WeChat check: OK says WeChat is missing, or opens it when installed.
    @Test
    public void weChatDialogOpensWeChatOnlyWhenInstalled() {
        openUserCentre("zh-rCN");
        // Row 6 in the CN list is the WeChat official account row.
        tap(6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("你还没有安装微信APP", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Installing that package name in the shadow package manager makes the same OK start
        // WeChat's launcher activity instead of showing the toast.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        tap(6);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertFalse(dialog.isShowing());
    }

    // The last row opens the phone preferences.
    @Test
    public void settingsRowOpensPhonePreferences() {
        openUserCentre("en-rUS");
        // Row 6 is the last row, Settings, in the US list.
        tap(6);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhonePreferActivity.class.getName(), settings.getComponent().getClassName());
    }
}
