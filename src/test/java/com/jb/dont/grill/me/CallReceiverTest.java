/*
 * Drives the call receiver with phone-state broadcasts and checks that the chosen radios go off
 * for a call and come back after it. Both the options and the state the receiver records are read
 * from one settings file. Every test starts with activate, wifi and bluetooth chosen, and with
 * both Wi-Fi and Bluetooth on. send only delivers a broadcast, while phone also waits for the
 * receiver's worker, so any check made after phone sees finished work.
 */
package com.jb.dont.grill.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private Application app;
    private SharedPreferences settings;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences(SetupActivity.FILENAME_SETTINGS, Context.MODE_PRIVATE);
        // commit writes before it returns, so the receiver reads these options on its first
        // broadcast.
        settings.edit().putBoolean("activate", true).putBoolean("wifi", true).putBoolean("bluetooth", true).commit();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** Sends the phone's broadcast through the app's context, as the system does, and delivers it. */
    private void phone(String state) throws Exception {
        phone(app, state);
    }

    private static void send(Application app, String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper runs the queued broadcast through the receiver; without it the
        // intent stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the broadcast and waits until the receiver's work on its worker is done. */
    static void phone(Application app, String state) throws Exception {
        send(app, state);
        // Blocking on an empty task returns once the worker reaches it, which comes after the task
        // the receiver handed it earlier.
        CallReceiver.worker.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    private static boolean bluetoothOn() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Test
    public void radiosOffDuringACallAndBackAfter() throws Exception {
        // With a delay of 1000, the elapsed check below expects at least 1,000,000,000 ns, so the
        // delay counts milliseconds.
        settings.edit().putInt("delay", 1000).commit();
        long start = System.nanoTime();
        send(app, TelephonyManager.EXTRA_STATE_RINGING);
        // The receiver returns at once; the radios go off once the delay has run out.
        assertTrue(wifi.isWifiEnabled());
        // This OFFHOOK waits on the worker, which is still running the delayed RINGING work, so
        // the time check covers the whole delay.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(System.nanoTime() - start >= 1000000000L);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetoothOn());
        assertTrue(settings.getBoolean("call_active", false));
        // wifi_old records that Wi-Fi was on before the call, and the IDLE below expects Wi-Fi
        // back on.
        assertTrue(settings.getBoolean("wifi_old", false));

        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetoothOn());
        assertFalse(settings.getBoolean("call_active", true));
        // IDLE leaves both call_active and incoming stored as false.
        assertFalse(settings.getBoolean("incoming", true));
    }

    @Test
    public void nothingHappensWhileActivateIsOff() throws Exception {
        settings.edit().putBoolean("activate", false).commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetoothOn());
        // contains is used so that any stored value, even false, fails the test.
        assertFalse(settings.contains("call_active"));
    }

    @Test
    public void eachCallStartsOnce() throws Exception {
        // Incoming: the OFFHOOK after RINGING must not save the radios again, already switched off.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // This is a second RINGING in the middle of a call. If it saved the radios again, it would
        // record Wi-Fi as off, and the IDLE would leave Wi-Fi off.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(wifi.isWifiEnabled());
        // Outgoing: OFFHOOK alone starts the call.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(wifi.isWifiEnabled());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void radiosKeepTheirOwnStates() throws Exception {
        // Bluetooth audio keeps Bluetooth on; an unchosen radio is left alone; one off before the call stays off.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
        settings.edit().putBoolean("wifi", false).commit();
        // Bluetooth is chosen and on, but it stays on because A2DP audio is on; Wi-Fi, which is
        // not chosen, stays on too.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(bluetoothOn());
        assertTrue(wifi.isWifiEnabled());
        phone(TelephonyManager.EXTRA_STATE_IDLE);

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(false);
        settings.edit().putBoolean("wifi", true).commit();
        // Wi-Fi is off before the call, so after IDLE it must stay off, while Bluetooth, turned
        // off for the call, comes back.
        wifi.setWifiEnabled(false);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(bluetoothOn());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetoothOn());
    }
}
