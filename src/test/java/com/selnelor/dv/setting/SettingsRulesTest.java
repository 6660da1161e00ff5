/*
 * Checks the rules SetDataUtils builds settings rows by: the row type each item and value gets,
 * Time Set taking the phone's flag, trailing empty values keeping their rows, and a failed set
 * leaving the old value in place. The first test builds rows directly from arrays; the others read
 * the camera started by startCamera.
 */
package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.PreferModelActivityStr;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules the settings rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends SettingsTestBase {

    @Test
    public void rowTypesFollowTheValueExceptTheFixedTextRowsAndTimeSet() {
        Context app = RuntimeEnvironment.getApplication();
        // Beep and Auto Dormant both hold OFF, yet only Beep becomes a switch; AV Out holds ON but
        // is shown as plain text.
        String[] items = {"Resolution", "Beep", "Wi-Fi", "AV Out", "Auto Dormant", "Time Set"};
        String[] values = {"1080P", "OFF", "", "ON", "OFF", "OFF"};
        // Both values of the phone's Time Set flag are tried, since that row follows the flag, not
        // the camera's OFF.
        for (boolean timeSet : new boolean[]{true, false}) {
            SPUtils.getInstance().saveData(app, timeSet);
            ArrayList<SettingItemModel> rows = SetDataUtils.getInstance().getItem2(items, values, app);
            // Types asserted: 2 for text rows, 3 for switches, 1 for Wi-Fi, which has no view
            // (checked below).
            int[] types = {2, 3, 1, 2, 2, 3};
            for (int i = 0; i < items.length; i++) {
                assertEquals(items[i], types[i], rows.get(i).getType());
            }
            assertEquals("1080P", ((TextView) rows.get(0).getView()).getText().toString());
            assertEquals(false, ((WeChatSwitchButton) rows.get(1).getView()).isChecked());
            assertNull(rows.get(2).getView());
            assertEquals("ON", ((TextView) rows.get(3).getView()).getText().toString());
            // Time Set shows the phone's setting, not the camera's value
            assertEquals(timeSet ? "ON" : "OFF", rows.get(5).getCurrentValue());
            assertEquals(timeSet, ((WeChatSwitchButton) rows.get(5).getView()).isChecked());
        }
    }

    @Test
    public void trailingEmptyValuesKeepTheirRows() throws Exception {
        startCamera(true);
        // the camera reports cur="ON,English,ON,,,," for seven items
        ArrayList<SettingItemModel> rows = SetDataUtils.getInstance().getDeviceSetData(RuntimeEnvironment.getApplication());
        // All seven rows survive although the last four values are empty; each becomes a type 1
        // row with an empty value.
        assertEquals(7, rows.size());
        for (int i = 3; i < 7; i++) {
            assertEquals(1, rows.get(i).getType());
            assertEquals("", rows.get(i).getCurrentValue());
        }
        assertEquals("Information", rows.get(6).getCMDStr());

        // Emptying the mode's last item must still give both rows, the second with an empty value.
        camera.set(G.dv.Strmode + ".FOV", ""); // the mode's last item
        rows = SetDataUtils.getInstance().getModelSetData(RuntimeEnvironment.getApplication());
        assertEquals(2, rows.size());
        assertEquals("", rows.get(1).getCurrentValue());
    }

    @Test
    public void aFailedSetKeepsTheOldValueWithTheFailureToast() throws Exception {
        startCamera(true);
        Activity a = open(PreferModelActivityStr.class);
        LinearLayout system = rows(a, R.id.llDeviceItems, 7);
        WeChatSwitchButton beep = (WeChatSwitchButton) value(system, 0);
        // The settings screen is already open, so only the switch tap meets the refusal.
        camera.set("sleeping", "1"); // the camera now refuses every request
        system.getChildAt(0).performClick();
        waitFor(() -> "设置失败了".equals(ShadowToast.getTextOfLatestToast()), 8000);
        // The switch stays on and the camera keeps ON, so the row shows the camera's real value
        // after the failure.
        assertTrue(beep.isChecked());
        assertEquals("ON", camera.value("System.Beep"));
    }
}
