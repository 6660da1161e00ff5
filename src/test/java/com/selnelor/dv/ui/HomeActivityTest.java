/*
 * Drives HomeActivity under Robolectric through its bottom tabs, the first-run sync that moves
 * files from G.localDataPath into G.localUpdateDataPath, and the videos and photos gallery with
 * its select and delete mode. Each test builds the screen with start() and acts through click() or
 * grant(), which both idle the main looper so posted work has run before the asserts. syncDone()
 * sets the "sync" flag in the "File" preferences beforehand, so a test can reach a gallery tab
 * without the permission request. tearDown destroys the screen and then resets the static state in
 * CameraParmeras and HomeActivity.list, because those statics outlive a test and would carry into
 * the next one.
 */
package com.selnelor.dv.ui;

import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentVideos;
import com.selnelor.dv.ui.weight.BottomButtomItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen as a user meets it: start, tabs, the one-time sync into the media folder and
 * the local gallery (videos and photos tabs).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The permission the sync asks for; its request is sent and answered with request code 6.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    /**
     * The activity is destroyed first and the looper idled, so work posted while it closes has run
     * before the statics are reset; APPVERSION goes back to 3 because UserCenterTest sets it to 0
     * on the same static.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        CameraParmeras.APPVERSION = 3;
        CameraParmeras.IsSelectFiles = false;
        CameraParmeras.CURRENT_PAGES = -1;
        CameraParmeras.deleteMap.clear();
        HomeActivity.list.clear();
    }

    // Opens on the camera tab with its bottom bar (the user centre tab only for APPVERSION 0:
    // UserCenterTest); Back once warns, twice leaves.
    @Test
    public void startShowsCameraTabAndDoubleBackLeaves() {
        // The sync flag is not set here, yet the camera tab still shows, so only the gallery tabs
        // wait for the sync.
        start();
        assertTrue(shown(FragmentConnectedCamera.class));
        assertEquals(View.VISIBLE, view(R.id.bottom_rela).getVisibility());
        assertEquals(View.GONE, view(R.id.select_files_layout).getVisibility());
        assertEquals("Camera", tab(R.id.bottom_camera).getTextView().getText().toString());
        assertEquals("Videos", tab(R.id.bottom_video).getTextView().getText().toString());
        assertEquals("Photos", tab(R.id.bottom_photo).getTextView().getText().toString());
        assertEquals(View.GONE, view(R.id.bottom_user).getVisibility());
        // The save icon is hidden on the camera tab; the videos tab makes it visible.
        assertEquals(View.INVISIBLE, view(R.id.iv_save).getVisibility());

        // The first Back shows a toast and leaves the activity running; only the second one
        // finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Press Back again to quit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Each tab's fragment is made once and shown again later; the others are hidden.
    @Test
    public void tabsSwitchAndReuseTheirFragments() {
        // With the sync already marked done, tapping a gallery tab shows its fragment at once
        // instead of asking for storage first.
        syncDone();
        start();
        Fragment camera = find(FragmentConnectedCamera.class);
        click(R.id.bottom_video);
        assertTrue(shown(FragmentVideos.class));
        assertTrue(camera.isHidden());
        // CURRENT_PAGES follows the tab: 1 for videos, 2 for photos; tearDown puts it back to -1.
        assertEquals(1, CameraParmeras.CURRENT_PAGES);
        assertEquals(View.VISIBLE, view(R.id.iv_save).getVisibility());
        Fragment videos = find(FragmentVideos.class);

        click(R.id.bottom_photo);
        assertTrue(shown(FragmentPhotos.class));
        assertTrue(videos.isHidden());
        assertEquals(2, CameraParmeras.CURRENT_PAGES);

        click(R.id.bottom_video);
        // assertSame shows that the second visit reuses the first fragment instead of building a
        // new one.
        assertSame(videos, find(FragmentVideos.class));
        assertTrue(shown(FragmentVideos.class));
        assertTrue(find(FragmentPhotos.class).isHidden());

        click(R.id.bottom_camera);
        assertSame(camera, find(FragmentConnectedCamera.class));
        assertTrue(shown(FragmentConnectedCamera.class));
        assertEquals(View.INVISIBLE, view(R.id.iv_save).getVisibility());
        // Exactly three fragments after every switch: one per tab, with no duplicates from the
        // repeated visits.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    // The camera tab's view made again takes the connection broadcasts, once; without a view none.
    @Test
    public void cameraTabViewMadeAgainFollowsTheConnection() {
        start();
        Fragment camera = find(FragmentConnectedCamera.class);
        // Detaching destroys the fragment's view, so the broadcast below arrives while it has none
        // and must be ignored.
        activity.getSupportFragmentManager().beginTransaction().detach(camera).commitNow();
        activity.sendBroadcast(new Intent("UpdateUI"));
        shadowOf(Looper.getMainLooper()).idle();
        // Re-attaching builds the view again; IsConnectCamera is reset in finally so a failed
        // assert cannot leave it true for later tests.
        activity.getSupportFragmentManager().beginTransaction().attach(camera).commitNow();
        DV.IsConnectCamera = true;
        try {
            activity.sendBroadcast(new Intent("UpdateUI"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            DV.IsConnectCamera = false;
        }
        assertEquals(activity.getString(R.string.connected_camera_1),
                ((TextView) camera.getView().findViewById(R.id.connect_state)).getText().toString());
        // A count of 1 means re-creating the view registered MyReceiver once, without also keeping
        // the old registration.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof FragmentConnectedCamera.MyReceiver).count());
    }

    // The Wi-Fi scan loop ends with the screen, also when the system ends it (no Back).
    @Test
    public void wifiScansEndWhenTheScreenIsDestroyed() {
        // The Wi-Fi manager is given one scan result before the screen starts.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(new ScanResult()));
        start();
        // Destroying through the controller skips Back; nulling it keeps tearDown from destroying
        // it a second time.
        controller.pause().stop().destroy();
        controller = null;
        // Broadcasts are cleared first, so only those sent after destruction are checked; idling 5
        // s of looper time lets any still-scheduled scan fire.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(i.getAction())));
    }

    // The first opening asks for storage, moves the old folder's files, shows the tab;
    // later openings do not sync again.
    @Test
    public void firstSyncAsksPermissionMovesFilesAndRunsOnce() throws IOException {
        File clip = write(G.localDataPath, "clip.mp4");
        File pic = write(G.localDataPath, "pic.jpg");
        start();
        click(R.id.bottom_video);
        // The first gallery tap only asks for the permission (code 6); the fragment does not exist
        // until the answer arrives.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(find(FragmentVideos.class));

        grant(PackageManager.PERMISSION_GRANTED);
        assertFalse(clip.exists());
        assertTrue(new File(G.localUpdateDataPath, "clip.mp4").exists());
        assertTrue(new File(G.localUpdateDataPath, "pic.jpg").exists());
        assertTrue(prefs().getBoolean("sync", false));
        assertTrue(shown(FragmentVideos.class));
        waitForRows(FragmentVideos.class, "clip.mp4");

        // A file written after the sync stays in the old folder, which shows the move ran once and
        // the flag stops it from running again.
        write(G.localDataPath, "late.jpg");
        click(R.id.bottom_photo);
        assertTrue(shown(FragmentPhotos.class));
        waitForRows(FragmentPhotos.class, "pic.jpg");
        assertTrue(new File(G.localDataPath, "late.jpg").exists());
        assertFalse(pic.exists());
    }

    /**
     * A refusal shows the storage toast, moves nothing, leaves the flag unset and shows no gallery
     * fragment.
     */
    @Test
    public void refusedPermissionMovesNothing() throws IOException {
        File clip = write(G.localDataPath, "clip.mp4");
        start();
        click(R.id.bottom_video);
        grant(PackageManager.PERMISSION_DENIED);
        assertEquals("你还有文件没有同步，请授予文件读写权限", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        assertFalse(prefs().getBoolean("sync", false));
        assertNull(find(FragmentVideos.class));
    }

    /**
     * With the permission already granted, the tab tap runs the move at once; File.delete returns
     * true only for a file or an empty folder, so this also shows the old folder was there and
     * empty before it is removed to make the move fail.
     */
    @Test
    public void failedSyncOffersRetryThatSyncs() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        assertTrue(G.localDataPath.delete());
        start();
        click(R.id.bottom_photo);
        assertEquals("Moving the files failed", ShadowToast.getTextOfLatestToast());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The files could not be moved. Try again?", shadowOf(retry).getMessage().toString());
        assertFalse(prefs().getBoolean("sync", false));
        assertNull(find(FragmentPhotos.class));

        // The folder is recreated with a file before Retry, so the second attempt can succeed and
        // set the flag.
        write(G.localDataPath, "pic.jpg");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("sync", false));
        assertTrue(shown(FragmentPhotos.class));
        waitForRows(FragmentPhotos.class, "pic.jpg");
    }

    // The tab lists its kind from the media folder; pick, delete, count on the button.
    @Test
    public void galleryListsPicksAndDeletes() throws IOException {
        // notes.txt is neither a video nor a photo, so it appears in no list; the videos tab lists
        // only a.mp4 and b.mov.
        File a = write(G.localUpdateDataPath, "a.mp4");
        File b = write(G.localUpdateDataPath, "b.mov");
        File c = write(G.localUpdateDataPath, "c.jpg");
        write(G.localUpdateDataPath, "notes.txt");
        syncDone();
        start();
        click(R.id.bottom_video);
        waitForRows(FragmentVideos.class, "a.mp4", "b.mov");

        // The save icon enters select mode: the delete bar replaces the bottom bar and starts at a
        // count of 0.
        click(R.id.iv_save);
        assertEquals(View.VISIBLE, view(R.id.select_files_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bottom_rela).getVisibility());
        assertEquals("Delete(0)", deleteText());
        // The row is found by name, so the test does not depend on the order of the list.
        int row = rows(FragmentVideos.class).indexOf("a.mp4");
        ListView list = list(FragmentVideos.class);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals("Delete(1)", deleteText());
        // A freshly built view of the same row is checked, so the adapter takes the mark from the
        // selection state, not from the old view.
        assertTrue(((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.media_check)).isChecked());

        // Only the picked file is deleted, the list drops to one row and select mode ends.
        click(R.id.delete_files);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.select_files_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bottom_rela).getVisibility());
        assertFalse(CameraParmeras.IsSelectFiles);
    }

    /**
     * Delete with nothing picked shows a toast, keeps the file and stays in select mode.
     */
    @Test
    public void deleteWithNothingSelectedKeepsFilesAndSelectMode() throws IOException {
        File a = write(G.localUpdateDataPath, "a.mp4");
        syncDone();
        start();
        click(R.id.bottom_video);
        waitForRows(FragmentVideos.class, "a.mp4");
        click(R.id.iv_save);
        click(R.id.delete_files);
        assertEquals("Pick the files to delete first", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
        assertEquals(View.VISIBLE, view(R.id.select_files_layout).getVisibility());
        assertTrue(CameraParmeras.IsSelectFiles);
    }

    /**
     * On the photos tab, select all picks only the two images (Delete(2)); pressing the save icon
     * again leaves select mode and empties deleteMap, so entering again shows Delete(0) and delete
     * removes nothing.
     */
    @Test
    public void selectAllIsUndoneByLeavingSelectMode() throws IOException {
        File c = write(G.localUpdateDataPath, "c.jpg");
        File d = write(G.localUpdateDataPath, "d.png");
        write(G.localUpdateDataPath, "a.mp4");
        syncDone();
        start();
        click(R.id.bottom_photo);
        waitForRows(FragmentPhotos.class, "c.jpg", "d.png");
        click(R.id.iv_save);
        click(R.id.select_all_files);
        assertEquals("Delete(2)", deleteText());

        click(R.id.iv_save);
        assertEquals(0, CameraParmeras.deleteMap.size());
        assertEquals(View.GONE, view(R.id.select_files_layout).getVisibility());
        click(R.id.iv_save);
        assertEquals("Delete(0)", deleteText());
        click(R.id.delete_files);
        assertTrue(c.exists() && d.exists());
    }

    /**
     * setup() runs create, start and resume; idling then runs the work those steps posted.
     */
    private void start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's permission state changes only when the permission is granted; the result is
     * always delivered with code 6, the code the activity asked with.
     */
    private void grant(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        }
        activity.onRequestPermissionsResult(6, new String[]{WRITE}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private BottomButtomItem tab(int id) {
        return (BottomButtomItem) view(id);
    }

    private String deleteText() {
        return ((Button) view(R.id.delete_files)).getText().toString();
    }

    private android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("File", Context.MODE_PRIVATE);
    }

    private void syncDone() {
        prefs().edit().putBoolean("sync", true).commit();
    }

    /**
     * Returns the first added fragment of that class, or null when the tab was never opened.
     */
    private Fragment find(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Shown means added and not hidden, which matches how the tabs swap their fragments.
     */
    private boolean shown(Class<?> type) {
        Fragment f = find(type);
        return f != null && f.isAdded() && !f.isHidden();
    }

    private ListView list(Class<?> type) {
        return (ListView) find(type).getView().findViewById(R.id.media_list);
    }

    /**
     * Each row is built from the adapter with no convertView, so the names do not depend on what
     * the ListView has laid out yet.
     */
    private List<String> rows(Class<?> type) {
        ListView list = list(type);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.media_name)).getText().toString());
        }
        return names;
    }

    /**
     * Polls for up to 5 s until the row count matches, since the list can fill after the tab
     * shows; it then checks each name, and the failure message lists the rows it found.
     */
    private void waitForRows(Class<?> type, String... names) {
        waitFor(() -> rows(type).size() == names.length, 5000);
        for (String name : names) {
            assertTrue(name + " in " + rows(type), rows(type).contains(name));
        }
    }

    /**
     * Creates the folder if needed and writes three bytes, so the file has content to move.
     */
    private static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }
}
