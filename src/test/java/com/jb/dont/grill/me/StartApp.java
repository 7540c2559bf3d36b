/*
 * The app's start here: Robolectric hosts it, and this starts SetupActivity as a launcher does,
 * from the launch intent that the package manager resolves from the manifest, then prints the
 * screen. Its name keeps it out of `mvn test`; run it with `mvn -q test -Dtest=StartApp`.
 */
package com.jb.dont.grill.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).create().start().resume().visible().get();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            String state = view.isEnabled() ? "enabled" : "greyed out";
            if (view instanceof CheckBox) {
                CheckBox box = (CheckBox) view;
                System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText() + " (" + state + ")");
            } else {
                TextView field = (TextView) view;
                System.out.println(field.getHint() + ": \"" + field.getText() + "\" (" + state + ")");
            }
        }
    }
}
