package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraTestSupport.host;
import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.SPUtils;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the settings tests: the camera stand-in as HomeActivity finds it, and row look-ups. */
abstract class SettingsTestBase {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    CameraStandIn camera;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    /** Starts the camera and reads its attributes the way HomeActivity's probe does. */
    void startCamera(boolean newFirmware) throws Exception {
        camera = new CameraStandIn(host(), newFirmware, sd.getRoot());
        // a version of its own, so its language table file is this run's and these tests' alone
        camera.set("softversion", camera.value("softversion") + "-settings" + ProcessHandle.current().pid());
        camera.start();
        G.dv = new DV();
        G.dv.setIP(host());
        CameraParmeras.BaseUrl = "http://" + host() + "/cgi-bin/hi3510/";
        DV.cameraInfors = HttpProxy.doForGetDeviceInfor(CameraParmeras.BaseUrl + "getdeviceattr.cgi");
        CameraParmeras.VersionNo = DV.cameraInfors.getSoftversion();
        CameraParmeras.IsNewAPP = DV.cameraInfors.getHardversion().equals("NewAPP");
        if (newFirmware) {
            G.dv.Strmode = HttpProxy.getCurrentWorkModel();
        }
        SPUtils.getInstance().saveData(RuntimeEnvironment.getApplication(), false);
    }

    <T extends Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        activities.add(c);
        return c.get();
    }

    /** Waits until the list with that id shows count rows (they are read off the UI thread). */
    static LinearLayout rows(Activity a, int id, int count) {
        LinearLayout list = a.findViewById(id);
        waitFor(() -> list.getChildCount() == count, 8000);
        return list;
    }

    static String name(LinearLayout list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tvItemName)).getText().toString();
    }

    /** The value view of a row (a TextView or a WeChatSwitchButton), or null for an action row. */
    static View value(LinearLayout list, int i) {
        ViewGroup holder = list.getChildAt(i).findViewById(R.id.flItemValue);
        return holder.getChildCount() == 0 ? null : holder.getChildAt(0);
    }

    static String text(LinearLayout list, int i) {
        return ((TextView) value(list, i)).getText().toString();
    }

    /** Waits for a dialog other than the last one to show. */
    static <T extends Dialog> T nextDialog(Class<T> type, Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 8000);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static long count(List<String> requests, String prefix) {
        return requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : activities) {
            c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (camera != null) {
            camera.stop();
        }
        CameraParmeras.IsNewAPP = false;
    }
}
