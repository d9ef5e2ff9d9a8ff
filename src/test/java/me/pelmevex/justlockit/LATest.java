/*
 * Launches LA under Robolectric with chosen preference strings and checks the outcome through
 * shadows: whether the keyguard got locked, which toast appeared, which activity was started next
 * and which accessibility global action ran. Each launch writes the settings, builds LA through
 * its full lifecycle and calls Start.settle so timed work finishes before any assertion. The
 * locked helper reads and then clears the keyguard flag, so repeated launches within one test are
 * judged separately. SATest also uses revokeSecureSettings.
 */
package me.pelmevex.justlockit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LATest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Takes WRITE_SECURE_SETTINGS away; the package manager grants the app what its manifest asks. */
    static void revokeSecureSettings() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The manifest must request the permission, or indexOf gives -1 and the array write
        // throws; overwriting the slot in place takes the name out of the requested list.
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(android.Manifest.permission.WRITE_SECURE_SETTINGS)] = "";
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName() + "_settings", 0);
    }

    private ActivityController<LA> launch(String... settings) throws InterruptedException {
        SharedPreferences.Editor editor = prefs().edit();
        // Settings come as key, value pairs in one flat array, so an odd count reads past its end;
        // for example ("anim_type", "5", "anim_time", "0") stores two strings.
        for (int i = 0; i < settings.length; i += 2) {
            editor.putString(settings[i], settings[i + 1]);
        }
        // commit writes synchronously, so the values are stored before the activity is built.
        editor.commit();
        ActivityController<LA> la = Robolectric.buildActivity(LA.class).setup();
        Start.settle();
        return la;
    }

    private boolean locked() {
        KeyguardManager km = app.getSystemService(KeyguardManager.class);
        boolean locked = km.isKeyguardLocked();
        // Clearing the flag after reading makes each call see only locks made since the previous
        // one; the anim_type loops below depend on this.
        shadowOf(km).setKeyguardLocked(false);
        return locked;
    }

    private void activateAdmin() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AR.class));
    }

    /**
     * An error launch must show the given message as the latest toast, start SA, leave LA
     * finishing and not lock the device.
     */
    private void assertErrorShown(ActivityController<LA> la, int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SA.class.getName(), next.getComponent().getClassName());
        assertTrue(la.get().isFinishing());
        assertFalse(locked());
    }

    @Test
    public void deviceAdminLocksOnlyWhenActive() throws Exception {
        // The first launch, without an active admin, must fail; the same setting then locks once
        // activateAdmin has run.
        assertErrorShown(launch("lock_type", "0"), R.string.require_admin_tip);
        activateAdmin();
        launch("lock_type", "0");
        assertTrue(locked());
    }

    @Test
    public void rootWithoutSuShowsNoRoot() throws Exception {
        assertErrorShown(launch("lock_type", "1"), R.string.no_root_tips);
    }

    @Test
    public void accessibilityServiceLocksWhenConnected() throws Exception {
        MAS mas = Robolectric.setupService(MAS.class);
        // setupService only creates the service, so the connection callback is called by hand
        // before LA is launched.
        mas.onServiceConnected();
        launch("lock_type", "2");
        assertEquals(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN, (int) shadowOf(mas).getGlobalActionsPerformed().get(0));
        mas.onUnbind(null);
    }

    @Test
    public void accessibilityServiceNotConnectedTriesToEnableItselfThenShowsNeedAccs() throws Exception {
        assertErrorShown(launch("lock_type", "2"), R.string.need_accs);
        // The failed launch must still have added the service to the enabled list as
        // package/class; with the permission revoked, launching again still ends in need_accs.
        String enabled = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        assertTrue(enabled.contains(app.getPackageName() + "/" + MAS.class.getName()));
        revokeSecureSettings();
        assertErrorShown(launch("lock_type", "2"), R.string.need_accs);
    }

    @Test
    public void connerViewAnimationEndsInLock() throws Exception {
        activateAdmin();
        for (int type = 1; type <= 7; type++) {
            // 10000 ms is capped at 3000, within the 4 s that settle() runs the looper.
            LA la = launch("anim_type", "" + type, "anim_time", "10000").get();
            assertTrue(la.findViewById(R.id.circle_clip_view) instanceof ConnerView);
            assertTrue("anim_type " + type, locked());
        }
    }

    @Test
    public void transitionEndsInLockWithTheEndLayout() throws Exception {
        activateAdmin();
        // Expected cover per anim_type 8 to 11, indexed by type minus 8, so left_cover serves both
        // 9 and 11.
        int[] covers = {R.id.top_cover, R.id.left_cover, R.id.slat1, R.id.left_cover};
        for (int type = 8; type <= 11; type++) {
            LA la = launch("anim_type", "" + type, "anim_time", "500").get();
            View parent = la.findViewById(R.id.parent_layout);
            View cover = la.findViewById(covers[type - 8]);
            assertTrue("anim_type " + type, locked());
            // The cover must fill at least a quarter of the parent's area; a 400 by 800 parent,
            // for example, needs 80000 square pixels.
            assertTrue(cover.getWidth() * cover.getHeight() >= parent.getWidth() * parent.getHeight() / 4);
        }
    }

    @Test
    public void noAnimationLocksAtOnceAndBackAndStopBehave() throws Exception {
        activateAdmin();
        ActivityController<LA> la = launch("anim_type", "5", "anim_time", "0");
        assertTrue(locked());
        // Back is expected to be ignored, while pause then stop must finish LA.
        la.get().onBackPressed();
        assertFalse(la.get().isFinishing());
        la.pause().stop();
        assertTrue(la.get().isFinishing());
    }

    @Test
    public void alertDimAndVibrate() throws Exception {
        activateAdmin();
        List<MediaPlayer> players = SATest.installChime();
        // Brightness 300 must be saved as max_brightness while the window's own brightness drops
        // to 0.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 300);
        prefs().edit().putBoolean("dim_screen", true).putBoolean("vibrate", true).commit();
        LA la = launch("anim_type", "1", "anim_time", "300", "lock_alert", "1").get();
        // The newest player collected by installChime's listener is the one expected to play.
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertEquals(300, prefs().getInt("max_brightness", 0));
        assertEquals(0f, la.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(la.getWindow().getDecorView()).lastHapticFeedbackPerformed());
        assertTrue(locked());
    }
}
