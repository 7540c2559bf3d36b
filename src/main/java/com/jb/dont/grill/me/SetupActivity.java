/*
 * Settings screen that turns CallReceiver on or off and chooses the Wi-Fi, data, Bluetooth and GPS
 * options and the delay it uses. onCreate applies the stored theme, loads the stored values into
 * the widgets, asks PermissionHelper for phone-state access and then attaches listeners; onPause
 * writes the widgets back to the same preferences file. The activate box drives both
 * CallReceiver.setEnabled and whether the other controls are enabled, and it cannot stay checked
 * without the permission. Switching the theme flips a stored flag and rebuilds the screen.
 */
package com.jb.dont.grill.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SetupActivity extends AppCompatActivity {
    /**
     * Compile-time switch. When true, the free menu is inflated and the about dialog opens
     * automatically after the permission check; while it is false the dialog is reached only from
     * the menu.
     */
    public static final Boolean FREEVERSION = false;
    /**
     * Name of the preferences file shared by onCreate, onPause, update and switchTheme; the keys
     * used are activate, wifi, data, bluetooth, gps, delay and switchtheme.
     */
    public static final String FILENAME_SETTINGS = "com.dont.grill.me";
    CheckBox cB_activate;
    CheckBox cB_wifi;
    CheckBox cB_data;
    CheckBox cB_bluetooth;
    CheckBox cB_gps;
    EditText eT_delay;
    SharedPreferences settings;
    /**
     * Set to this instance in onCreate; the GPS and data listeners use it to get a context for
     * capability checks and toasts.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(FILENAME_SETTINGS, MODE_PRIVATE);
        activity = this;
        // setTheme has to run before setContentView, or the inflated layout would not use the
        // chosen theme.
        if (!FREEVERSION) {
            if (settings.getBoolean("switchtheme", false)) {
                setTheme(R.style.AppThemeDark);
            } else {
                setTheme(R.style.AppThemeLight);
            }
        }
        setContentView(R.layout.activity_setup);
        // With the dark theme the root view is also painted; this must happen after inflation,
        // when the view exists.
        if (settings.getBoolean("switchtheme", false)) {
            findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.background_material_dark));
        }
        cB_activate = (CheckBox) findViewById(R.id.checkBox_activate);
        cB_wifi = (CheckBox) findViewById(R.id.checkBox_wifi);
        cB_data = (CheckBox) findViewById(R.id.checkBox_data);
        cB_bluetooth = (CheckBox) findViewById(R.id.checkBox_bluetooth);
        cB_gps = (CheckBox) findViewById(R.id.checkBox_gps);
        eT_delay = (EditText) findViewById(R.id.editText_delay);
        // The widgets are filled before any listener is attached, so these programmatic setChecked
        // calls trigger no permission request and no capability toast.
        update();

        // Check if we have phone state permission
        if (PermissionHelper.checkPhoneStatePermission(this, new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (FREEVERSION) {
                    showAboutDialog();
                }
            }

            @Override
            public void onPermissionDenied() {
                if (FREEVERSION) {
                    showAboutDialog();
                }

            }
        })) {
            // Permission already granted
            if (FREEVERSION) {
                showAboutDialog();
            }
            updateVisibility(cB_activate.isChecked());

        } else {
            // We don't have permission
            cB_activate.setChecked(false);
            // Without the permission, the saved activate state is overridden and the receiver is
            // disabled. No checked-change listener is attached yet, so unchecking fires nothing.
            CallReceiver.setEnabled(false, getApplicationContext());
            updateVisibility(false);
        }


        // Checking the box asks for the permission. If it is already held, the receiver is enabled
        // at once; otherwise the box is reverted, and a later grant checks it again. Each
        // setChecked call re-enters this listener, so reverting to false runs the else branch, and
        // the later setChecked(true) runs this branch again with the permission now held.
        cB_activate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    final CompoundButton buttonViewFinal = buttonView;
                    if (PermissionHelper.checkPhoneStatePermission(SetupActivity.this, new PermissionHelper.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            buttonViewFinal.setChecked(true);
                            CallReceiver.setEnabled(true, getApplicationContext());
                            updateVisibility(true);
                        }

                        @Override
                        public void onPermissionDenied() {
                            // A denial leaves the box in the unchecked state already set by the
                            // revert below.
                            return;
                        }
                    })) {
                        CallReceiver.setEnabled(true, getApplicationContext());
                        updateVisibility(true);
                    } else {
                        buttonView.setChecked(false);
                        updateVisibility(false);
                    }

                } else {
                    CallReceiver.setEnabled(false, getApplicationContext());
                    updateVisibility(false);
                }

            }
        });

        // When the box is ticked on a device that is neither rooted nor able to toggle GPS without
        // root, the box is forced off and a toast explains why.
        cB_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !HWFunctions.phoneIsRooted() && !HWFunctions.canToggleGPSWithoutRoot(activity.getApplicationContext())) {
                    cB_gps.setChecked(false);
                    Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.nogpswithoutroot), Toast.LENGTH_LONG).show();
                }
            }
        });

        cB_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard for mobile data, using canToggleNetworkMode in place of the GPS
                // check.
                if (isChecked && !HWFunctions.canToggleNetworkMode(getApplicationContext()) && !HWFunctions.phoneIsRooted()) {
                    cB_data.setChecked(false);
                    Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.toggledatanotcompatible), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Greys out every option except the activate box itself, which has to stay usable so the
     * feature can be turned back on.
     */
    private void updateVisibility(boolean active) {
        cB_wifi.setEnabled(active);
        cB_data.setEnabled(active);
        cB_bluetooth.setEnabled(active);
        cB_gps.setEnabled(active);
        eT_delay.setEnabled(active);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        if (FREEVERSION) {
            inflater.inflate(R.menu.menu_free, menu);
        } else {
            inflater.inflate(R.menu.menu_donate, menu);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids not handled here go to the superclass, which returns its own result.
        switch (item.getItemId()) {
            case R.id.menu_about:
                showAboutDialog();
                return true;
            case R.id.menu_switchtheme:
                switchTheme();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The NewApi lint warning is suppressed because recreate() is only called behind the SDK 11
     * check.
     */
    @SuppressLint("NewApi")
    private void switchTheme() {
        // The flag is flipped and written with commit, which is synchronous, so the onCreate of
        // the recreated activity already reads the new value.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("switchtheme", !settings.getBoolean("switchtheme", false));
        editor.commit();
        // recreate() is unavailable before API 11, so on older platforms the activity finishes and
        // the user is told to restart it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.restartTheme), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Saves the widget state every time the screen leaves the foreground; update reads the
        // same keys back.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("activate", cB_activate.isChecked());
        editor.putBoolean("wifi", cB_wifi.isChecked());
        editor.putBoolean("data", cB_data.isChecked());
        editor.putBoolean("bluetooth", cB_bluetooth.isChecked());
        editor.putBoolean("gps", cB_gps.isChecked());
        // An empty field is stored as 0, and update shows 0 as an empty field. For example, ""
        // becomes 0 and then "" again, while "15" is stored as 15 and shown as "15".
        if (eT_delay.getText().length() == 0) {
            editor.putInt("delay", 0);
        } else {
            try {
                editor.putInt("delay", Integer.parseInt(eT_delay.getText().toString()));
            } catch (NumberFormatException e) {
                // More digits than an int holds: the stored delay stays as it was.
            }
        }
        editor.apply();
        super.onPause();
    }

    /**
     * Defaults used when a key is missing: activate and wifi are on, the other options are off,
     * and the delay is 0, which is shown as empty.
     */
    private void update() {
        cB_activate.setChecked(settings.getBoolean("activate", true));
        // The other controls are enabled or disabled to match before their own values are set.
        updateVisibility(cB_activate.isChecked());
        cB_wifi.setChecked(settings.getBoolean("wifi", true));
        cB_data.setChecked(settings.getBoolean("data", false));
        cB_bluetooth.setChecked(settings.getBoolean("bluetooth", false));
        cB_gps.setChecked(settings.getBoolean("gps", false));
        if (settings.getInt("delay", 0) == 0) {
            eT_delay.setText("");
        } else {
            eT_delay.setText(String.valueOf(settings.getInt("delay", 0)));
        }

    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.about));
        // The about text is built from a format resource and passed through Linkify, which marks
        // web, email, phone and map text as link spans.
        SpannableString str = new SpannableString(getString(R.string.about_text, "2.01"));
        Linkify.addLinks(str, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
                | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        builder.setMessage(str);
        builder.setNegativeButton(R.string.nothanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Each store button opens a market: URI with ACTION_VIEW, which needs an installed app
        // that handles that scheme (without one nothing opens), and then dismisses the dialog.
        builder.setNeutralButton(R.string.myapps, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Dev\""));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app store on this device.
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.supportme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jb.dont.grill.me.donate"));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app store on this device.
                }
                dialog.dismiss();
            }
        });

        // Linkify only marks spans. For the links to be clickable, the movement method has to be
        // set on the dialog's message TextView, which exists only after show().
        AlertDialog alert = builder.show();
        View message = alert.findViewById(android.R.id.message);
        if (message != null) {
            if (message instanceof TextView) {
                TextView tv = (TextView) message;
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * The platform delivers the permission outcome to this activity. Forwarding it lets
     * PermissionHelper match request code 99 and call the listener stored by the latest check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
