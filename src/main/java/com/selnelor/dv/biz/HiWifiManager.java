package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi as the app uses it, plus the passwords of the camera networks the phone has
 * joined (kept in the "device_info" preferences, keyed by the unquoted SSID).
 */
public class HiWifiManager {
    private static final String PREFS = "device_info";
    private static final String KEY_LAST = "last_connect_ssid";

    private WifiManager wifiManager;
    private SharedPreferences sp;

    public HiWifiManager(Context context) {
        this(context, false);
    }

    /**
     * With openWifi true, Wi-Fi is switched on when it is off.
     */
    public HiWifiManager(Context context, boolean openWifi) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (openWifi && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public void disconnectWifi() {
        wifiManager.disconnect();
    }

    /**
     * Joins the network; ssid and key come double-quoted, as WifiConfiguration wants them. A saved
     * configuration of that SSID is updated, otherwise a WPA-PSK one is added.
     */
    public boolean connectNetwork(String ssid, String key) {
        WifiConfiguration config = findConfiguration(ssid);
        boolean isNew = config == null;
        if (isNew) {
            config = new WifiConfiguration();
            config.SSID = ssid;
        }
        config.preSharedKey = key;
        config.allowedKeyManagement.clear();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int networkId = isNew ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config);
        if (networkId == -1) {
            return false;
        }
        wifiManager.saveConfiguration();
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        return enabled && wifiManager.reconnect();
    }

    /**
     * Forgets the phone's saved configuration of that network (SSID quoted or not).
     */
    public void clearConfigure(String ssid) {
        if (ssid == null) {
            return;
        }
        WifiConfiguration config = findConfiguration(Utility.doubleQuote(Utility.removeDoubleQuote(ssid)));
        if (config != null) {
            wifiManager.removeNetwork(config.networkId);
            wifiManager.saveConfiguration();
        }
    }

    private WifiConfiguration findConfiguration(String quotedSsid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quotedSsid.equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public WifiInfo getConnectWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * The SSID of the current network without quotes, or null when there is no connection info.
     */
    public String getConnectWifiName() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return Utility.removeDoubleQuote(info.getSSID());
    }

    /**
     * Stores the password of a camera network and marks it as the last one joined.
     */
    public void saveDeviceInfo(String ssid, String key) {
        String name = Utility.removeDoubleQuote(ssid);
        sp.edit().putString(name, key).putString(KEY_LAST, name).commit();
    }

    /**
     * The saved password of that network, or null when none was saved.
     */
    public String getDevicePassword(String ssid) {
        if (ssid == null) {
            return null;
        }
        return sp.getString(Utility.removeDoubleQuote(ssid), null);
    }

    /**
     * The SSID of the camera network saved last; when none was saved (the phone joined the camera
     * outside the app), the network the phone is on now.
     */
    public String getLastConnectDeviceInfo() {
        String ssid = sp.getString(KEY_LAST, null);
        return ssid != null ? ssid : getConnectWifiName();
    }

    public void removeDeviceInfo(String ssid) {
        if (ssid == null) {
            return;
        }
        String name = Utility.removeDoubleQuote(ssid);
        SharedPreferences.Editor editor = sp.edit().remove(name);
        if (name.equals(sp.getString(KEY_LAST, null))) {
            editor.remove(KEY_LAST);
        }
        editor.commit();
    }
}
