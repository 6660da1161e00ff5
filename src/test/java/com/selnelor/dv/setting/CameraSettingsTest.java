/*
 * Runs the camera settings screens, PreferModelActivityStr for new firmware and PreferActivity for
 * old, against the test camera started by startCamera. Tests check the row names and values, the
 * pick list, switch rows, the actions that ask before acting, the Wi-Fi change and the clock set
 * on entering the live view. Each change is confirmed by polling both the camera's stored value
 * and the row's shown text, since the set request runs off the main thread. The default locale and
 * any downloaded language table are restored after each test.
 */
package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraTestSupport.read;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.dlg.CustomDialogStr;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;
import java.time.Duration;

/** The jobs of the camera settings screens, run against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest extends SettingsTestBase {

    /**
     * Captured before any test runs, because one test switches the default locale to Chinese.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set only by the test that fetches the language table; null elsewhere, so the cleanup skips
     * it.
     */
    private File languageTable;

    @After
    public void restoreLanguage() {
        Locale.setDefault(locale);
        if (languageTable != null) {
            languageTable.delete();
        }
    }

    private static void pick(CustomDialogStr dialog, int position) {
        ListView list = dialog.findViewById(R.id.lvDialogItems);
        // Passes the adapter's id for the position, as a real tap on that row would, though no
        // item view is given.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void newFirmwareListsModeAndSystemRowsAndChangesThem() throws Exception {
        startCamera(true);
        // the camera's language table, fetched as on entering the camera, names the rows in Chinese
        Context app = RuntimeEnvironment.getApplication();
        // The language table is written under external storage, which needs this permission.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        languageTable = new File("/storage/emulated/0/ActionCam/" + CameraParmeras.VersionNo + ".txt");
        FileUtils.getInstance().getLanguageXml(app);
        // The closing tag shows the file is fully written; reading names from a partial table
        // would give wrong row labels.
        waitFor(() -> languageTable.length() > 0 && read(languageTable).contains("</language>"), 8000);
        // Rows are named from the table in the default locale's language, so the locale is
        // switched before opening the screen.
        Locale.setDefault(Locale.CHINESE);
        Activity a = open(PreferModelActivityStr.class);
        LinearLayout mode = rows(a, R.id.llModeItems, 2);
        LinearLayout system = rows(a, R.id.llDeviceItems, 7);
        assertEquals("分辨率", name(mode, 0));
        assertEquals("1080P", text(mode, 0));
        assertEquals("语言", name(system, 1));
        assertEquals("英语", text(system, 1));

        // the pick list marks the current value; picking it sends nothing, picking 720P sets it
        mode.getChildAt(0).performClick();
        CustomDialogStr list = nextDialog(CustomDialogStr.class, null);
        ListView values = list.findViewById(R.id.lvDialogItems);
        // Three resolutions are offered and position 1, the current 1080P, is checked.
        assertEquals(3, values.getCount());
        assertEquals(1, values.getCheckedItemPosition());
        // Choosing the current value closes the list without a request.
        pick(list, 1);
        assertFalse(list.isShowing());
        mode.getChildAt(0).performClick();
        pick(nextDialog(CustomDialogStr.class, list), 2);
        waitFor(() -> "720P".equals(camera.value("NormalVideo.Resolution")) && "720P".equals(text(mode, 0)), 8000);
        // Only the 720P pick reached the camera; the earlier pick of the current value sent
        // nothing.
        assertEquals(1, count(camera.requests(), "setcurparameter.cgi"));

        // a switch row turns the camera's setting off
        WeChatSwitchButton beep = (WeChatSwitchButton) value(system, 0);
        assertTrue(beep.isChecked());
        system.getChildAt(0).performClick();
        waitFor(() -> "OFF".equals(camera.value("System.Beep")) && !beep.isChecked(), 8000);
    }

    @Test
    public void oldFirmwareListsSystemRowsAndChangesThem() throws Exception {
        startCamera(false);
        Activity a = open(PreferActivity.class);
        LinearLayout system = rows(a, R.id.llDeviceItems, 7);
        assertEquals("English", text(system, 1));
        system.getChildAt(1).performClick();
        CustomDialogStr list = nextDialog(CustomDialogStr.class, null);
        assertEquals(0, ((ListView) list.findViewById(R.id.lvDialogItems)).getCheckedItemPosition());
        pick(list, 1);
        waitFor(() -> "Chinese".equals(camera.value("System.Language")) && "Chinese".equals(text(system, 1)), 8000);
    }

    /** OK of the question runs the action; nothing is sent before it. */
    private CustomDialog ask(LinearLayout system, int row, Dialog before) {
        system.getChildAt(row).performClick();
        CustomDialog question = nextDialog(CustomDialog.class, before);
        // Row 2 is the clock, row 4 the reset and row 5 the card format; none of their requests
        // may appear before OK.
        assertEquals(0, count(camera.requests(), row == 2 ? "setsystime" : row == 4 ? "reset" : "sdcommand"));
        question.findViewById(R.id.btnDialogPositive).performClick();
        return question;
    }

    @Test
    public void actionsAskFirstThenRunOnTheCamera() throws Exception {
        startCamera(false);
        File clip = sd.newFile("clip.mp4");
        Activity a = open(PreferActivity.class);
        LinearLayout system = rows(a, R.id.llDeviceItems, 7);

        // Time Set is the phone's switch: off at first though the camera says ON; on, it offers to set the clock
        WeChatSwitchButton timeSet = (WeChatSwitchButton) value(system, 2);
        // Time Set follows the phone's saved flag, not the camera's ON, so it starts off.
        assertFalse(timeSet.isChecked());
        CustomDialog q = ask(system, 2, null);
        assertTrue(timeSet.isChecked());
        // Turning it on stores the flag the live view reads on entry.
        assertTrue(SPUtils.getInstance().getData(a));
        // A set clock is stored by the camera as fourteen digits.
        waitFor(() -> camera.value("time").matches("\\d{14}")
                && a.getString(R.string.synec_time).equals(ShadowToast.getTextOfLatestToast()), 8000);

        // Beep is turned off first so that the reset shows by putting it back to ON.
        camera.set("System.Beep", "OFF");
        q = ask(system, 4, q);
        waitFor(() -> "ON".equals(camera.value("System.Beep")) && "设置成功".equals(ShadowToast.getTextOfLatestToast()), 8000);

        // The reset left the same success toast, so it is cleared; otherwise the format wait could
        // pass before the format answered.
        ShadowToast.reset();
        ask(system, 5, q);
        waitFor(() -> !clip.exists() && "设置成功".equals(ShadowToast.getTextOfLatestToast()), 8000);

        system.getChildAt(6).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutCameraActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the intent the settings screen sent and fills its fields
        // from the camera.
        Activity info = Robolectric.buildActivity(AboutCameraActivity.class, about).setup().get();
        assertEquals("TestCam", ((TextView) info.findViewById(R.id.tvCameraName)).getText().toString());
        assertEquals("1001", ((TextView) info.findViewById(R.id.tvCameraSerialnum)).getText().toString());
        assertEquals(camera.value("softversion"), ((TextView) info.findViewById(R.id.tvCameraSoftversion)).getText().toString());
        assertEquals("01:00:00", ((TextView) info.findViewById(R.id.tvCameraRuntimes)).getText().toString());
    }

    @Test
    public void wifiChangeChecksTheFieldsSendsThePairAndGoesHome() throws Exception {
        startCamera(false);
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A saved network and a stored password for the camera's SSID let the test see both
        // removed once the Wi-Fi changes.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"TestCam-0001\"";
        wifi.addNetwork(saved);
        new HiWifiManager(app).saveDeviceInfo("TestCam-0001", "12345678");

        Activity a = open(PreferActivity.class);
        LinearLayout system = rows(a, R.id.llDeviceItems, 7);
        system.getChildAt(3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText ssid = dialog.findViewById(R.id.etSSID);
        EditText password = dialog.findViewById(R.id.etPassword);
        // Apply is pressed once with both fields empty before any text is entered.
        dialog.findViewById(R.id.btnDialogApply).performClick();
        ssid.setText("NewCam");
        // A seven-character password is refused with a toast; the dialog stays open and nothing is
        // sent.
        password.setText("1234567");
        dialog.findViewById(R.id.btnDialogApply).performClick();
        assertEquals(a.getString(R.string.wifi_psd_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, count(camera.requests(), "setwifi.cgi"));

        // Eight characters are accepted.
        password.setText("abcdefgh");
        dialog.findViewById(R.id.btnDialogApply).performClick();
        assertFalse(dialog.isShowing());
        // Going home happens after a delay, so the clock is advanced a second at a time while
        // waiting.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(a).peekNextStartedActivity() != null;
        }, 8000);
        assertEquals("NewCam", camera.value("ssid"));
        assertEquals("abcdefgh", camera.value("password"));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP takes the user back to the existing home screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertEquals(null, new HiWifiManager(app).getDevicePassword("TestCam-0001"));
    }

    @Test
    public void enteringTheLiveViewSetsTheClockOnlyWithTimeSetOn() throws Exception {
        startCamera(false);
        ActivityController<MainActivity> live = Robolectric.buildActivity(MainActivity.class).setup();
        // One request shows the live view is talking to the camera; the extra half second gives a
        // clock request time to arrive if one were made.
        waitFor(() -> !camera.requests().isEmpty(), 8000);
        Thread.sleep(500);
        live.pause().stop().destroy();
        assertEquals(0, count(camera.requests(), "setsystime.cgi"));

        // Saving true turns Time Set on, the same flag the settings switch writes.
        SPUtils.getInstance().saveData(RuntimeEnvironment.getApplication(), true);
        live = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> camera.value("time").matches("\\d{14}"), 8000);
        live.pause().stop().destroy();
    }
}
