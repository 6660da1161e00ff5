/*
 * Base for live-view tests. open builds a CameraStandIn on the temporary folder, sets its state
 * and starts it, then sets the static CameraParmeras and G.dv globals and joins the camera's Wi-Fi
 * before building MainActivity. It waits until the first status has reached the screen, while a
 * receiver collects every state broadcast into reports. The view helpers look ids up in the
 * current orientation layout first and fall back to the activity. tearDown destroys started
 * services, reports the surface destroyed, destroys the activity and drains the main looper before
 * stopping the camera.
 */
package com.selnelor.dv.live;

import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.CameraTestSupport;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import camerastub.CameraStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Opens the live view on the camera stand-in as HomeActivity leaves things on entering it. */
public abstract class LiveTestBase {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    protected CameraStandIn camera;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * The orientation layout the helpers search first; a test reassigns it after rotating.
     */
    protected View frag;
    /** The state reports broadcast to the live view since open(), in order. */
    protected final List<String> reports = new ArrayList<>();
    /**
     * Services started by start, destroyed first in tearDown.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** cameraState: key, value pairs put in the camera before the phone sees it. */
    protected void open(boolean newFirmware, String... cameraState) throws Exception {
        // Each open makes a new camera; cameraState must hold an even count, since the loop reads
        // index i + 1 for every key.
        camera = new CameraStandIn(CameraTestSupport.host(), newFirmware, sd.getRoot());
        // a version of this run's own, so a language table file fetched is not another run's
        camera.set("softversion", camera.value("softversion") + "-" + ProcessHandle.current().pid());
        for (int i = 0; i < cameraState.length; i += 2) {
            camera.set(cameraState[i], cameraState[i + 1]);
        }
        // Started only after all of its state is set, so the first request already sees those
        // values.
        camera.start();
        // The static flags are set to match this camera: the same firmware flag, its address and
        // its softversion.
        CameraParmeras.IsNewAPP = newFirmware;
        CameraParmeras.BaseUrl = "http://" + CameraTestSupport.host() + "/cgi-bin/hi3510/";
        CameraParmeras.VersionNo = camera.value("softversion");
        // A fresh DV drops state left by an earlier test before the IP is set.
        G.dv = new DV();
        G.dv.setIP(CameraTestSupport.host());
        CameraTestSupport.joinWifi(camera.value("ssid"));
        // Registered before the activity is built, so the report read on resume is not missed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("com.gku.supermo.MESSAGE_ACTION"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frag = activity.findViewById(R.id.layoutFragPort);
        // the first status poll and the state read on resume have reached the screen
        waitFor(() -> text(R.id.tvResolution).length() > 0 && !reports.isEmpty(), 8000);
        // One more second of main-looper time runs the work queued after the first report.
        idle(1000);
    }

    protected void start(Class<? extends Service> type) {
        // startCommand passes flags 0 and start id 1; the controller is kept so tearDown can
        // destroy it.
        services.add(Robolectric.buildService(type).create().startCommand(0, 1));
    }

    @After
    public void tearDown() {
        services.forEach(ServiceController::destroy);
        if (activity != null) {
            SurfaceView surface = activity.findViewById(R.id.surfaceView);
            // The fake surface holder calls its callbacks only when told, so each one gets
            // surfaceDestroyed before the activity is destroyed.
            for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceDestroyed(surface.getHolder());
            }
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (camera != null) {
            camera.stop();
        }
        // Only IsNewAPP is reset here; BaseUrl, VersionNo and G.dv are replaced by the next open.
        CameraParmeras.IsNewAPP = false;
    }

    protected void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends View> T view(int id) {
        // With both orientation layouts in the activity, searching frag first resolves an id in
        // the shown one; views outside it are found through the activity. The cast is unchecked,
        // so a wrong target type fails at the caller.
        View v = frag.findViewById(id);
        return (T) (v != null ? v : activity.findViewById(id));
    }

    protected int vis(int id) {
        return view(id).getVisibility();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String string(int res, Object... args) {
        return activity.getString(res, args);
    }

    protected static int drawableRes(View iv) {
        // The resource id the ImageView's drawable was created from, as recorded by Robolectric's
        // shadow.
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    protected static int level(View iv) {
        return ((ImageView) iv).getDrawable().getLevel();
    }

    /** Clicks and waits for the camera's next request starting with cgi; returns it. */
    protected String clickForRequest(View v, String cgi) {
        // Requests logged before the click are skipped by index, so an earlier matching request is
        // never returned.
        int before = camera.requests().size();
        v.performClick();
        String[] got = new String[1];
        waitFor(() -> {
            List<String> all = camera.requests();
            // Each poll scans only the new part of the log and stops at the first match; got is an
            // array so the lambda can set it.
            for (int i = before; i < all.size() && got[0] == null; i++) {
                got[0] = all.get(i).startsWith(cgi) ? all.get(i) : null;
            }
            return got[0] != null;
        }, 5000);
        return got[0];
    }

    /**
     * Reads a declared, possibly private field of c by reflection; a null o reads a static field.
     * Reflection failures become AssertionError, so the test fails without a checked exception.
     */
    protected static Object field(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the command thread has run what was queued and the screen took the result. */
    protected void settle() {
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) field(MainActivity.class, activity, "mBackgroundHandler")).post(done::countDown);
        waitFor(() -> done.getCount() == 0, 5000);
        // Then 1.6 s of main-looper time lets the screen take the results.
        idle(1600);
    }

    protected PopupWindow latestPopup() {
        // Robolectric's record of the last PopupWindow shown; a popup opened later replaces it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
