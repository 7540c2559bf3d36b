/*
 * Exercises SetupActivity: opening from stored or default settings, how the READ_PHONE_STATE
 * permission gates the activate box and CallReceiver's component state, and what is saved on
 * pause. It also covers when GPS and data may be chosen, the about dialog and the theme switch.
 * open optionally grants the permission and then builds the activity through its full setup
 * lifecycle, so the grant must come first. Tests read the screen's checkbox and delay fields
 * directly and use the same settings file as the receiver tests.
 */
package com.jb.dont.grill.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private Application app;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences(SetupActivity.FILENAME_SETTINGS, Context.MODE_PRIVATE);
    }

    private ActivityController<SetupActivity> open(boolean permitted) {
        if (permitted) {
            // The permission is granted before the build, so the check made while the screen is
            // set up already sees it.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        return Robolectric.buildActivity(SetupActivity.class).setup();
    }

    private int receiverState() {
        // A disabled receiver component gets no broadcasts, so this state shows whether calls will
        // be handled.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CallReceiver.class));
    }

    private static boolean optionsEnabled(SetupActivity a) {
        return a.cB_wifi.isEnabled() && a.cB_data.isEnabled() && a.cB_bluetooth.isEnabled()
                && a.cB_gps.isEnabled() && a.eT_delay.isEnabled();
    }

    private static boolean isLightTheme(SetupActivity a) {
        TypedValue value = new TypedValue();
        a.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        // The value is non-zero only when the current theme marks itself as light.
        return value.data != 0;
    }

    private static Menu menu(SetupActivity a) {
        // The PopupMenu only supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(a, a.cB_activate).getMenu();
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void opensWithStoredValuesAndDefaults() {
        SetupActivity a = open(true).get();
        assertTrue(isLightTheme(a));
        assertTrue(a.cB_activate.isChecked());
        assertTrue(a.cB_wifi.isChecked());
        // With nothing stored, activate and wifi default to checked, the other radios to
        // unchecked, and the delay to empty.
        assertFalse(a.cB_data.isChecked() || a.cB_bluetooth.isChecked() || a.cB_gps.isChecked());
        assertEquals("", a.eT_delay.getText().toString());
        assertTrue(optionsEnabled(a));

        // switchtheme true opens the dark theme, and activate off greys out every option below it.
        settings.edit().putBoolean("activate", false).putBoolean("wifi", false).putBoolean("bluetooth", true)
                .putInt("delay", 250).putBoolean("switchtheme", true).commit();
        a = open(true).get();
        assertFalse(isLightTheme(a));
        assertFalse(a.cB_activate.isChecked() || a.cB_wifi.isChecked());
        assertTrue(a.cB_bluetooth.isChecked());
        assertEquals("250", a.eT_delay.getText().toString());
        assertFalse(a.cB_wifi.isEnabled() || a.cB_data.isEnabled() || a.cB_bluetooth.isEnabled()
                || a.cB_gps.isEnabled() || a.eT_delay.isEnabled());
    }

    @Test
    public void activateNeedsThePhoneStatePermission() {
        SetupActivity a = open(false).get();
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        // When the permission is missing, the screen asks for it itself with request code 99, and
        // the receiver stays disabled.
        assertEquals(99, first.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, first.requestedPermissions[0]);
        assertFalse(a.cB_activate.isChecked());
        assertFalse(optionsEnabled(a));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());

        a.cB_activate.performClick();
        // Checking activate without the permission asks again and leaves the box unchecked.
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());
        assertFalse(a.cB_activate.isChecked());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A granted result for code 99 checks activate and enables both the options and the
        // receiver.
        a.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(a.cB_activate.isChecked());
        assertTrue(optionsEnabled(a));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());

        // Unchecking activate turns the options and the receiver off again.
        a.cB_activate.performClick();
        assertFalse(optionsEnabled(a));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }

    @Test
    public void otherRequestCodesAndDenialsLeaveActivateOff() {
        SetupActivity a = open(false).get();
        a.cB_activate.performClick();
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        // A wrong request code, a denial and an empty result, as when the request is cancelled,
        // each leave everything off.
        a.onRequestPermissionsResult(98, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        a.onRequestPermissionsResult(99, asked, new int[]{PackageManager.PERMISSION_DENIED});
        a.onRequestPermissionsResult(99, asked, new int[0]);
        assertFalse(a.cB_activate.isChecked());
        assertFalse(optionsEnabled(a));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }

    @Test
    public void pauseSavesTheScreen() {
        ActivityController<SetupActivity> controller = open(true);
        SetupActivity a = controller.get();
        // wifi starts checked, so this click unchecks it, while bluetooth becomes checked.
        a.cB_wifi.performClick();
        a.cB_bluetooth.performClick();
        a.eT_delay.setText("15");
        controller.pause();
        assertTrue(settings.getBoolean("activate", false));
        assertFalse(settings.getBoolean("wifi", true));
        assertFalse(settings.getBoolean("data", true));
        assertTrue(settings.getBoolean("bluetooth", false));
        assertFalse(settings.getBoolean("gps", true));
        // The delay text "15" is saved as the integer 15.
        assertEquals(15, settings.getInt("delay", -1));

        controller.resume();
        // The screen is resumed first so that a second pause saves again; an empty delay is stored
        // as 0.
        a.eT_delay.setText("");
        controller.pause();
        assertEquals(0, settings.getInt("delay", -1));
    }

    @Test
    public void gpsAndDataNeedAWayToSwitchThem() {
        SetupActivity a = open(true).get();
        a.cB_gps.performClick();
        assertFalse(a.cB_gps.isChecked());
        // Without the toggles installed, checking GPS or data is undone and a toast explains why.
        assertEquals(app.getString(R.string.nogpswithoutroot), ShadowToast.getTextOfLatestToast());
        a.cB_data.performClick();
        assertFalse(a.cB_data.isChecked());
        assertEquals(app.getString(R.string.toggledatanotcompatible), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Once both receivers are installed, both boxes can be checked and no toast appears.
        HWFunctionsTest.installToggles(app);
        a.cB_gps.performClick();
        a.cB_data.performClick();
        assertTrue(a.cB_gps.isChecked());
        assertTrue(a.cB_data.isChecked());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the dialog's click handling and dismissal, which the main looper queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutDialogFromTheMenu() {
        SetupActivity a = open(true).get();
        Menu menu = menu(a);
        assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.menu_about)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.about), shadowOf(dialog).getTitle().toString());
        // The message is the about_text string formatted with "2.01".
        assertEquals(a.getString(R.string.about_text, "2.01"), shadowOf(dialog).getMessage().toString());
        assertEquals(a.getString(R.string.nothanks), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the donate package's market page and closes the dialog.
        assertEquals("market://details?id=com.jb.dont.grill.me.donate",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        a.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        // The neutral button opens a market search by publisher.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        a.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // The negative button closes the dialog without starting anything.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void themeSwitchRecreatesTheScreenDark() {
        ActivityController<SetupActivity> controller = open(true);
        SetupActivity a = controller.get();
        assertTrue(a.onOptionsItemSelected(menu(a).findItem(R.id.menu_switchtheme)));
        // The theme item stores switchtheme and recreates the activity. Idling runs the recreate,
        // after which the controller holds a new instance.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getBoolean("switchtheme", false));
        SetupActivity dark = controller.get();
        assertNotSame(a, dark);
        assertFalse(isLightTheme(dark));
        int expected = dark.getResources().getColor(android.support.v7.appcompat.R.color.background_material_dark);
        // The dark screen paints its root view with the material dark background color.
        assertEquals(expected, ((ColorDrawable) dark.findViewById(R.id.root).getBackground()).getColor());

        dark.onOptionsItemSelected(menu(dark).findItem(R.id.menu_switchtheme));
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the item again clears switchtheme, and the recreated screen is light.
        assertFalse(settings.getBoolean("switchtheme", true));
        assertTrue(isLightTheme(controller.get()));
    }
}
