package com.selnelor.dv.dlg;

/**
 * The Wi-Fi password input. HomeActivity only declares a field of this type and never creates
 * one, so the class has no members.
 */
public class Wifipasswdinputfrag {
}
