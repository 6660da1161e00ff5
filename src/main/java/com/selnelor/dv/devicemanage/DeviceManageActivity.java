/*
 * Builds the list of known cameras once, in onCreate, and shows it in a grid. When
 * DV.IsConnectCamera is set, the connected camera comes first; after it comes each saved Wi-Fi
 * network for which HiWifiManager holds a device password. loadKnownCameras fills the items list
 * before GridAdapter is attached, and the adapter reads that same list for its count, its items
 * and its row views. Both sources are stored with their quotes removed, so contains can match the
 * connected network against the saved ones.
 */
package com.selnelor.dv.devicemanage;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cameras the phone knows: the camera it is connected to now, and the saved Wi-Fi
 * networks whose password the app keeps (the camera networks it joined).
 */
public class DeviceManageActivity extends Activity {

    /**
     * One camera as its Wi-Fi network names it: SSID without quotes, and BSSID (may be null).
     */
    public static class GridItem {
        public String ssid;
        public String bssid;
    }

    /**
     * Filled only by loadKnownCameras. GridAdapter reads it directly and is never told of later
     * changes.
     */
    private List<GridItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        GridView gridDevices = (GridView) findViewById(R.id.grid_devices);
        // The grid shows this view while the adapter reports zero items, for example when no
        // camera is connected and no saved network has a stored password.
        gridDevices.setEmptyView(findViewById(R.id.tv_device_empty));
        // Loading must finish before the adapter is set, because the adapter is never refreshed
        // afterwards.
        loadKnownCameras();
        gridDevices.setAdapter(new GridAdapter());
    }

    private void loadKnownCameras() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        HiWifiManager hiWifiManager = new HiWifiManager(this);
        if (DV.IsConnectCamera) {
            // Built the way HomeActivity builds it from the connection it probes.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            GridItem item = new GridItem();
            // Quotes are stripped so this SSID compares equal to the saved-network SSIDs in
            // contains; for example "CAM1" with quotes becomes CAM1.
            item.ssid = wifiInfo.getSSID().replace("\"", "");
            item.bssid = wifiInfo.getBSSID();
            items.add(item);
        }
        // getConfiguredNetworks can return null, for example with Wi-Fi off. The loop is then
        // skipped and only the connected camera, if any, is listed.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                String ssid = Utility.removeDoubleQuote(config.SSID);
                // A saved network counts only when a password is stored for it. contains skips the
                // network already added as the connected camera, so that camera appears once and
                // first.
                if (hiWifiManager.getDevicePassword(ssid) != null && !contains(ssid)) {
                    GridItem item = new GridItem();
                    item.ssid = ssid;
                    item.bssid = config.BSSID;
                    items.add(item);
                }
            }
        }
    }

    /**
     * A linear scan comparing SSIDs exactly and case-sensitively. BSSIDs are not compared, so two
     * networks with the same name but different BSSIDs count as one.
     */
    private boolean contains(String ssid) {
        for (GridItem item : items) {
            if (item.ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list does not change after the adapter is set.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid recycles row views, so only a missing view is inflated. Both texts are
            // overwritten below, so no stale values remain.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_device_grid, parent, false);
            }
            GridItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_device_ssid)).setText(item.ssid);
            ((TextView) convertView.findViewById(R.id.tv_device_bssid)).setText(item.bssid);
            return convertView;
        }
    }
}
