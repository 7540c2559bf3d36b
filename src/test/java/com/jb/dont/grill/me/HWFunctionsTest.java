/*
 * Checks the HWFunctions helpers, from GPS switching to bitmaps and stored files. Root paths run
 * through an executable su script in a temporary folder that the roottools.path system property
 * names. The script logs start, its input lines without the blank ones, and end to su.log, so the
 * log shows each command and that none overlapped. assertRan polls that log, then waits until
 * shellBusy is clear and commandQueue is empty. tearDown clears the property and waits the same
 * way, so queued commands never run into the next test.
 */
package com.jb.dont.grill.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HWFunctionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File log;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Without the property, su is looked up in the default folders again.
        System.clearProperty("roottools.path");
        waitForShell();
    }

    /** Roots the phone: an su in the folder that roottools.path names logs each command it runs. */
    private void root() throws Exception {
        File bin = folder.newFolder("bin");
        log = new File(folder.getRoot(), "su.log");
        File su = new File(bin, "su");
        // The 50 ms sleep keeps each su alive long enough that two commands running at once would
        // interleave their start and end lines.
        Files.write(su.toPath(), ("#!/bin/sh\necho start >> " + log + "\nsed '/^$/d' >> " + log
                + "\nsleep 0.05\necho end >> " + log + "\n").getBytes(StandardCharsets.UTF_8));
        // Only executable files count as su, so without this the folder would look unrooted.
        assertTrue(su.setExecutable(true));
        System.setProperty("roottools.path", bin.getPath());
    }

    private static void waitForShell() throws InterruptedException {
        // Polls for up to 500 × 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && (HWFunctions.shellBusy || !HWFunctions.commandQueue.isEmpty()); i++) {
            Thread.sleep(20);
        }
        assertFalse(HWFunctions.shellBusy);
    }

    /** The root shell ran these commands, one after another, each through its own su. */
    private void assertRan(String... commands) throws Exception {
        List<String> expected = new ArrayList<String>();
        for (String command : commands) {
            // Each command shows up as three log lines, so two commands give six lines in this
            // order.
            expected.addAll(Arrays.asList("start", command, "end"));
        }
        // Waits until the log holds as many lines as expected, then waits for the shell to go
        // idle, so a late extra command still reaches the log before the comparison.
        for (int i = 0; i < 500 && (!log.exists() || Files.readAllLines(log.toPath()).size() < expected.size()); i++) {
            Thread.sleep(20);
        }
        waitForShell();
        assertEquals(expected, Files.readAllLines(log.toPath()));
    }

    private void providers(String allowed) {
        // setGPSEnabled edits this comma-separated list, so each test sets it before calling.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, allowed);
    }

    /** Installs the settings widget that toggles GPS and a receiver that switches the network mode. */
    static void installToggles(Application app) {
        ActivityInfo widget = new ActivityInfo();
        widget.name = "com.android.settings.widget.SettingsAppWidgetProvider";
        widget.packageName = "com.android.settings";
        widget.exported = true;
        PackageInfo settingsApp = new PackageInfo();
        settingsApp.packageName = widget.packageName;
        // Listing the widget as a receiver of the settings package lets the package manager find
        // it.
        settingsApp.receivers = new ActivityInfo[]{widget};
        shadowOf(app.getPackageManager()).installPackage(settingsApp);
        ComponentName phone = new ComponentName("com.android.phone", "NetworkModeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(phone);
        // The network-mode receiver is found only through this filter for the modify-network-mode
        // action.
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(phone,
                new IntentFilter("com.android.internal.telephony.MODIFY_NETWORK_MODE"));
    }

    @Test
    public void callSwitchesGpsThroughTheRootShell() throws Exception {
        root();
        // Wi-Fi is left out so that GPS is the radio under test.
        app.getSharedPreferences(SetupActivity.FILENAME_SETTINGS, Context.MODE_PRIVATE).edit()
                .putBoolean("activate", true).putBoolean("wifi", false).putBoolean("gps", true).commit();
        providers("network,gps");
        CallReceiverTest.phone(app, TelephonyManager.EXTRA_STATE_RINGING);
        // The ringing call drops gps from "network,gps" and writes the remaining list, quoted.
        assertRan("settings put secure location_providers_allowed 'network'");
    }

    @Test
    public void rootEditsTheProvidersListAndQueuesCommands() throws Exception {
        // With no root shell to be had, the command is dropped and the shell is free for the next ones.
        System.setProperty("roottools.path", folder.getRoot().getPath());
        HWFunctions.executeCommand("true");
        root();
        String put = "settings put secure location_providers_allowed ";
        providers("gps");
        HWFunctions.setGPSEnabled(false, app, true);
        providers("gps,network");
        HWFunctions.setGPSEnabled(false, app, true);
        providers("wifi,gps,network");
        HWFunctions.setGPSEnabled(false, app, true);
        providers("network");
        HWFunctions.setGPSEnabled(false, app, true);
        HWFunctions.setGPSEnabled(true, app, true);
        providers("");
        HWFunctions.setGPSEnabled(true, app, true);
        providers("gps");
        HWFunctions.setGPSEnabled(true, app, true);
        // Traced in order: "gps" off gives '', "gps,network" off gives 'network', and
        // "wifi,gps,network" off gives 'wifi,network'. "network" off writes 'network' unchanged,
        // and turning it on then gives 'network,gps'. "" on gives 'gps', and "gps" on writes 'gps'
        // without a second gps. Calls made while the shell is busy still run in call order.
        assertRan(put + "''", put + "'network'", put + "'wifi,network'", put + "'network'", put + "'network,gps'",
                put + "'gps'", put + "'gps'");
    }

    @Test
    public void withoutRootTheSettingsWidgetTogglesGps() {
        // With no settings widget installed, nothing is broadcast.
        HWFunctions.setGPSEnabled(false, app, false);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        installToggles(app);
        providers("network");
        HWFunctions.setGPSEnabled(false, app, false);
        // GPS is already off with providers "network", so disabling it sends no toggle.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        HWFunctions.setGPSEnabled(true, app, false);
        Intent toggle = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.settings.widget.SettingsAppWidgetProvider", toggle.getComponent().getClassName());
        // Enabling GPS sends one broadcast aimed at the widget class, carrying the data string
        // "3".
        assertEquals("3", toggle.getDataString());
    }

    @Test
    public void otherHelpersWork() throws Exception {
        Context context = app;
        HWFunctions.setAutoBrightnessEnabled(true, context);
        assertTrue(HWFunctions.getAutoBrightnessEnabled(context));
        HWFunctions.setScreenRotationEnabled(context, true);
        assertTrue(HWFunctions.getScreenRotationEnabled(context));
        HWFunctions.setVibrateWhenRinging(1, context);
        assertEquals(1, HWFunctions.getVibrateWhenRinging(context));
        HWFunctions.setRingerMode(AudioManager.RINGER_MODE_SILENT, context);
        assertEquals(AudioManager.RINGER_MODE_SILENT, HWFunctions.getRingerMode(context));
        HWFunctions.setSyncEnabled(false);
        assertFalse(HWFunctions.getSyncEnabled());
        HWFunctions.letPhoneVibrate(30, context);
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(HWFunctions.getAirplanemodeEnabled(context));

        installToggles(app);
        HWFunctions.setPreferredNetworkMode(1, context);
        // The preferred mode goes out as the networkMode extra of a broadcast to the registered
        // receiver.
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("networkMode", -1));

        File picture = folder.newFile("picture.png");
        HWFunctions.bitmap2File(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), picture.getPath());
        File copy = new File(folder.getRoot(), "copy.png");
        HWFunctions.copyFile(picture.getPath(), copy.getPath());
        assertTrue(HWFunctions.fileExists(copy.getPath()));
        // A 400 × 200 picture within 1000 × 1000 bounds keeps its width of 400, so it is not
        // scaled up.
        assertEquals(400, HWFunctions.getScaledBitmap(copy.getPath(), 1000, 1000).getWidth());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 400;
        bounds.outHeight = 200;
        // For 400 × 200 bounds, the test expects a sample size of 2 for a 200 × 50 target and 1
        // when the target is the full size.
        assertEquals(2, HWFunctions.calculateInSampleSize(bounds, 200, 50));
        assertEquals(1, HWFunctions.calculateInSampleSize(bounds, 400, 200));

        HWFunctions.saveBinary(new ArrayList<String>(Arrays.asList("a", "b")), "list.bin", context);
        assertEquals(Arrays.asList("a", "b"), HWFunctions.loadBinary("list.bin", context));
        HWFunctions.saveBinaryToSD("sd", folder.getRoot() + "/sd", "s.bin", context);
        assertEquals("sd", HWFunctions.loadBinaryFromSD(folder.getRoot() + "/sd/s.bin", context));
        // Loading a file that was never saved returns null rather than throwing.
        assertNull(HWFunctions.loadBinary("missing.bin", context));
        assertFalse(HWFunctions.isSystemApp("NoSuchApp"));
        // A content URI that no provider serves yields null from both path lookups.
        assertNull(HWFunctions.getPathFromUri(Uri.parse("content://nothing/1"), context));
        assertNull(HWFunctions.getPathFromImageUri(Uri.parse("content://nothing/1"), context));

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to JELLY_BEAN for one call and restored at once, so later calls see
        // the real level; without root, the last broadcast must carry state true.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        HWFunctions.setAirplanemodeEnabled(true, context);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));

        root();
        HWFunctions.setDisplayBrightness(120, context);
        HWFunctions.setAirplanemodeEnabled(true, context);
        // With root, brightness takes one command and airplane mode two: the setting, then the
        // broadcast. Each runs through its own su, in this order.
        assertRan("settings put system screen_brightness 120", "settings put global airplane_mode_on 1",
                "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true");
    }
}
