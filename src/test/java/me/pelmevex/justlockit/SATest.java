/*
 * Builds SA for each test and drives its preference fragment directly: helpers look preferences up
 * by key, call their click or change listeners, answer the dialogs that follow through
 * ShadowDialog and read the next started activity from the application shadow. installChime fakes
 * the device's media provider, media-player info and notification volume, and LATest uses it too.
 * The tests cover the preference list, ringtone entries, warnings for lock types, removing the
 * admin before opening the uninstall path, and moving between the settings and about fragments.
 */
package me.pelmevex.justlockit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SATest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so every test starts from a freshly set-up SA.
     */
    private ActivityController<SA> sa = Robolectric.buildActivity(SA.class).setup();

    private PreferenceFragment fragment() {
        return (PreferenceFragment) sa.get().getFragmentManager().findFragmentById(R.id.setting_fragment);
    }

    private Preference pref(String key) {
        return fragment().findPreference(key);
    }

    private void click(String key) {
        // The listener is called directly rather than through a view click;
        // executePendingTransactions makes any fragment replacement it starts visible to the next
        // fragment() lookup.
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
        sa.get().getFragmentManager().executePendingTransactions();
    }

    private void choose(String key, String value) {
        // Only the change listener runs; whatever it returns is ignored here.
        pref(key).getOnPreferenceChangeListener().onPreferenceChange(pref(key), value);
    }

    /** Checks the latest dialog's message and presses its button. */
    private void answerDialog(int message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // startsWith lets the shown message carry extra text after the resource string.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(app.getString(message)));
        dialog.getButton(button).performClick();
        // Idling runs whatever the button handler posted to the main looper before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensOnSettingsWithEveryPreference() {
        assertTrue(fragment() instanceof SA.SettingFragment);
        for (String key : new String[] {"lock_type", "lock_alert", "anim_type", "anim_time", "dim_screen", "vibrate", "uninstall", "active", "about"}) {
            assertNotNull(key, pref(key));
        }
        // Before installChime runs, the alert list is expected to hold only None.
        assertEquals(Arrays.asList("None"), Arrays.asList(((ListPreference) pref("lock_alert")).getEntries()));
        assertEquals(app.getString(R.string.app_name) + " 1.0", pref("about").getSummary());
    }

    /** The device's media: one notification ringtone, "Chime". */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // addRow needs exactly as many values as requested columns, so a query must ask for
            // exactly four columns, and they are filled by position.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only URIs containing "internal" get the row; any other volume gets an empty cursor.
            if (uri.toString().contains("internal")) {
                cursor.addRow(new Object[] {1, "Chime", "content://media/internal/audio/media", "chime"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Gives the device the ringtone "Chime" and a notification volume; returns the players made. */
    static List<MediaPlayer> installChime() {
        Robolectric.setupContentProvider(Media.class, "media");
        // Every data source reports a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created from now on is collected, so tests can check the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        return players;
    }

    @Test
    public void lockAlertListsAndPlaysTheRingtones() {
        List<MediaPlayer> players = installChime();
        // Reopened so that the list is read from the device's ringtones.
        sa = Robolectric.buildActivity(SA.class).setup();
        assertEquals(Arrays.asList("None", "Chime"), Arrays.asList(((ListPreference) pref("lock_alert")).getEntries()));
        // Value "1" picks the second entry, Chime, which must then start playing.
        choose("lock_alert", "1");
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void unusableLockTypesWarn() {
        // Each lock type is expected to warn with its own dialog; the admin warning's positive
        // button asks to add AR as a device admin.
        choose("lock_type", "0");
        answerDialog(R.string.require_admin_tip, DialogInterface.BUTTON_POSITIVE);
        Intent request = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(app, AR.class), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        choose("lock_type", "1");
        answerDialog(R.string.no_root_tips, DialogInterface.BUTTON_POSITIVE);

        // Without the secure-settings permission, choosing "2" must warn with need_accs, and its
        // positive button opens the accessibility settings.
        LATest.revokeSecureSettings();
        choose("lock_type", "2");
        answerDialog(R.string.need_accs, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void uninstallRemovesAdminThenOpensAppDetails() {
        ComponentName admin = new ComponentName(app, AR.class);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(admin);
        click("uninstall");
        // The negative button keeps the admin and starts nothing; the positive one below removes
        // the admin and then opens this package's detail settings.
        answerDialog(R.string.remove_admin_tip, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dpm.isAdminActive(admin));
        assertNull(nextStarted());
        click("uninstall");
        answerDialog(R.string.remove_admin_tip, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dpm.isAdminActive(admin));
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getData().toString());
    }

    @Test
    public void activeOpensAboutAndBackReturns() {
        click("active");
        assertTrue(fragment() instanceof SA.AboutFragment);
        click("get_a");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Dots in git_url are escaped to match literally; after it must come a query with an sn
        // value and a numeric t.
        assertTrue(view.getData().toString().matches(app.getString(R.string.git_url).replace(".", "\\.") + "\\?sn=.*&t=\\d+"));
        // The first back pops AboutFragment back to SettingFragment; the second finishes SA.
        sa.get().onBackPressed();
        sa.get().getFragmentManager().executePendingTransactions();
        assertTrue(fragment() instanceof SA.SettingFragment);
        sa.get().onBackPressed();
        assertTrue(sa.get().isFinishing());
    }
}
