package me.pelmevex.justlockit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app on Robolectric, the Android host here, as the home screen would,
 * and prints what a user would see. Run by the README's start command; the test command leaves it
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Runs the main looper, with time for the app's own threads, until the screen settles. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(launcher, launch).setup();
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
        System.out.println("Device locked: " + app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        if (next != null && SA.class.getName().equals(next.getComponent().getClassName())) {
            Activity sa = Robolectric.buildActivity(SA.class, next).setup().get();
            settle();
            PreferenceScreen screen = ((PreferenceFragment) sa.getFragmentManager().findFragmentById(R.id.setting_fragment)).getPreferenceScreen();
            System.out.println(sa.getTitle() + ":");
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                Preference p = screen.getPreference(i);
                System.out.println("  " + p.getTitle() + (p.getSummary() == null ? "" : ": " + p.getSummary()));
            }
        }
    }
}
