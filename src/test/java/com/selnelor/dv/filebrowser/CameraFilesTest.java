/*
 * Drives the file browser screen, PriviewImageActvity, in Robolectric against a CameraStandIn that
 * serves the files written under the temporary sd folder. setUp starts the camera, points G.dv.ip
 * and CameraParmeras.BaseUrl at host() and clears FileListManager's download cache. tearDown
 * destroys any activities, drains the main looper, stops the camera and restores the static
 * globals. Each test writes camera files with cameraFile and opens the browser with open, which
 * waits until the empty-list text has left its reading message. The test then acts on the list and
 * waits for toasts, and finds downloads in G.localUpdateDataPath through saved.
 */
package com.selnelor.dv.filebrowser;

import static com.selnelor.dv.CameraTestSupport.host;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;
import com.selnelor.dv.ui.fragment.FragmentPhotos;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Camera files: browse, download and cancel against the camera stand-in. The reply header read
 * (unsigned length) is CoreRulesTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root folder the camera is built on; cameraFile writes the DCIM files under it that the
     * browser then lists.
     */
    private File sd;
    private CameraStandIn camera;
    /**
     * Set by each open; a test that opens the browser twice must destroy the first one itself,
     * since tearDown only sees the last.
     */
    private ActivityController<PriviewImageActvity> controller;
    private ActivityController<HomeActivity> home;
    /**
     * G.dv.ip as it was before the test, put back in tearDown because G.dv is static.
     */
    private String oldIp;

    @Before
    public void setUp() throws IOException {
        sd = tmp.newFolder("sd");
        camera = new CameraStandIn(host(), false, sd);
        camera.start();
        // As HomeActivity sets them when it finds the camera, and the live view's resume.
        oldIp = G.dv.ip;
        G.dv.ip = host();
        CameraParmeras.BaseUrl = "http://" + host() + "/cgi-bin/hi3510/";
        // Clearing here keeps a list fetched earlier from being shown instead of the files this
        // test writes; the last test relies on the same call to reach an unanswered list.
        FileListManager.clearDownloadCache();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        // Runs whatever the destroyed activities left on the main looper before the camera stops
        // and the globals are reset.
        shadowOf(Looper.getMainLooper()).idle();
        camera.stop();
        G.dv.ip = oldIp;
        // BaseUrl and HomeActivity.list are static, so both are reset; the gallery test fills
        // HomeActivity.list.
        CameraParmeras.BaseUrl = null;
        HomeActivity.list.clear();
    }

    // The live view's file button opens the browser, which lists the camera's files with
    // names and sizes.
    @Test
    public void browseListsTheCameraFiles() throws IOException {
        cameraFile("DCIM/IMG0001.JPG", 2048);
        cameraFile("DCIM/MOV0002.MP4", 150000);
        // Matches the firmware flag false that setUp passed to the camera.
        CameraParmeras.IsNewAPP = false;
        CameraTestSupport.joinWifi("TestCam-0001");
        ActivityController<MainActivity> live = Robolectric.buildActivity(MainActivity.class).setup();
        live.get().findViewById(R.id.layoutFragPort).findViewById(R.id.ivBrowseFile).performClick();
        // The click only records the intent; the browser is then built from that same intent, so
        // open uses the extras the live view put in it.
        Intent browse = shadowOf(live.get()).getNextStartedActivity();
        // The live view is destroyed here because tearDown only handles controller and home.
        live.pause().stop().destroy();
        assertEquals(PriviewImageActvity.class.getName(), browse.getComponent().getClassName());
        ListView list = open(browse);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("IMG0001.JPG", cell(list, 0, R.id.tv_file_name));
        // The expected size text goes through Formatter with the same context as the cell, so both
        // follow the same locale; 2048 and 150000 are the byte counts written above.
        assertEquals(Formatter.formatFileSize(controller.get(), 2048), cell(list, 0, R.id.tv_file_size));
        assertEquals("MOV0002.MP4", cell(list, 1, R.id.tv_file_name));
        assertEquals(Formatter.formatFileSize(controller.get(), 150000), cell(list, 1, R.id.tv_file_size));
        // A getfilelist.cgi entry in the request log shows the list was read from the camera and
        // not from a cache.
        assertTrue(camera.requests().contains("getfilelist.cgi"));
    }

    // A tapped file arrives whole in the media folder with its progress shown, and then
    // the photos tab lists it.
    @Test
    public void downloadArrivesWholeAndShowsInTheGallery() throws IOException {
        byte[] data = cameraFile("DCIM/IMG0001.JPG", 300000);
        ListView list = open();
        shadowOf(list).performItemClick(0);
        // The tap shows the ProgressDialog at once, before the test waits for anything.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        toast("Download complete");
        // Progress is read after the completion toast, so it holds the last value the download
        // reported.
        assertTrue(dialog.getProgress() > 0);
        assertFalse(dialog.isShowing());
        // Every byte is compared, so a short, padded or reordered file fails.
        assertArrayEquals(data, Files.readAllBytes(saved("IMG0001.JPG").toPath()));

        // commit writes the sync flag synchronously, so it is in place before HomeActivity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("File", 0).edit().putBoolean("sync", true).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.bottom_photo).performClick();
        // The gallery fills the static HomeActivity.list asynchronously, so the test polls for the
        // one downloaded file for up to 5 s.
        waitFor(() -> HomeActivity.list.size() == 1, 5000);
        // The photos tab is found by type among the activity's fragments, and its media_list is
        // read.
        ListView media = (ListView) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentPhotos).findFirst().get().getView().findViewById(R.id.media_list);
        assertEquals("IMG0001.JPG", cell(media, 0, R.id.media_name));
    }

    // Cancel in the progress dialog stops the download, removes the part and says so; the
    // next download then arrives whole.
    @Test
    public void cancelStopsAndTheNextDownloadWorks() throws Exception {
        byte[] data = cameraFile("DCIM/MOV0001.MP4", 2000000); // too big to end before it is held
        ListView list = open();
        shadowOf(list).performItemClick(0);
        // Holds the download after its first progress report until Cancel is pressed.
        DownLoadFileUtils utils = DownLoadFileUtils.getInstance(controller.get());
        // The screen's own listener is kept so the wrapper below still forwards every report to
        // the dialog.
        final DownLoadFileUtils.OnDownloadProgressListener screen = utils.mOnDownloadProgressListener;
        final CountDownLatch reported = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        // The wrapper runs on the thread doing the download, not the test thread. On the first
        // report it counts down reported and blocks for up to 20 s until the test has pressed
        // Cancel, so the cancel lands mid-download. Later reports pass straight through because
        // reported is already zero.
        utils.setDownloadProgressListener((progress, file) -> {
            screen.onProgress(progress, file);
            if (reported.getCount() > 0) {
                reported.countDown();
                try {
                    cancelled.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the download thread can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
            }
        });
        // Waits on the test thread for the first report; 10 s bounds a download that never starts.
        assertTrue(reported.await(10, TimeUnit.SECONDS));
        // Runs what the first report left on the main looper, so the dialog shows that progress.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.getProgress() > 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button's listener runs from the main looper
        // Released only after the Cancel listener has run, so the download resumes with the cancel
        // already pressed.
        cancelled.countDown();
        toast("Download cancelled");
        assertFalse(dialog.isShowing());
        // No partial file is left under the file's name in the media folder.
        assertFalse(saved("MOV0001.MP4").exists());

        // The same row again, with the wrapper still installed; reported is at zero, so this
        // download runs without being held and must not inherit the cancel.
        shadowOf(list).performItemClick(0);
        toast("Download complete");
        assertArrayEquals(data, Files.readAllBytes(saved("MOV0001.MP4").toPath()));
    }

    // A file already in the media folder is replaced, not appended to; a camera that does not
    // answer is said so.
    @Test
    public void downloadReplacesAFileAlreadyThereAndAnUnansweredListIsSaid() throws IOException {
        byte[] data = cameraFile("DCIM/IMG0001.JPG", 5000);
        // A longer file of 9000 zero bytes under the same name: appending would give 14000 bytes
        // and writing without truncating would leave 9000, so either fails against the 5000
        // expected.
        Files.write(saved("IMG0001.JPG").toPath(), new byte[9000]);
        ListView list = open();
        shadowOf(list).performItemClick(0);
        toast("Download complete");
        assertArrayEquals(data, Files.readAllBytes(saved("IMG0001.JPG").toPath()));

        // The first browser is destroyed before open replaces controller, which tearDown alone
        // would not reach.
        controller.pause().stop().destroy();
        // With the camera stopped and the cache cleared, the second list request gets no answer.
        camera.stop();
        FileListManager.clearDownloadCache();
        list = open();
        // open returned once the reading text changed, which here is the error message checked
        // next.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("The camera's files cannot be read.",
                ((TextView) controller.get().findViewById(R.id.tv_file_empty)).getText().toString());
    }

    /**
     * Opens the browser with the filebrowserType extra set to the DV type, without going through
     * the live view.
     */
    private ListView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriviewImageActvity.class);
        intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
        return open(intent);
    }

    private ListView open(Intent intent) {
        // setup runs the activity through resume; the list is read asynchronously, so the
        // empty-view text is polled for up to 10 s until it leaves the reading message. The list
        // returned may be empty.
        controller = Robolectric.buildActivity(PriviewImageActvity.class, intent).setup();
        final TextView empty = (TextView) controller.get().findViewById(R.id.tv_file_empty);
        waitFor(() -> !"Reading the camera's files…".equals(empty.getText().toString()), 10000);
        return (ListView) controller.get().findViewById(R.id.list_camera_files);
    }

    /**
     * Only the latest toast counts: an earlier toast with other text does not end the wait, but
     * waiting for text that is already showing returns at once.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Fills size pseudo-random bytes seeded with size, so equal sizes give equal content, writes
     * them under sd at rel with parent folders created, and returns them for byte comparison.
     */
    private byte[] cameraFile(String rel, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(sd, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return data;
    }

    /**
     * The file a download of name is expected to produce, in G.localUpdateDataPath.
     */
    private File saved(String name) {
        return new File(G.localUpdateDataPath, name);
    }

    /**
     * Builds the row view fresh from the adapter with no view to recycle, so the cell can be read
     * without a layout pass.
     */
    private static String cell(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
