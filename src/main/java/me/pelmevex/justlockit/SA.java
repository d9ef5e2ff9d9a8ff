/*
 * Settings screen that shows one of two preference fragments in a single container:
 * SettingFragment, which edits the file LA reads, and AboutFragment. When a lock type is picked,
 * SettingFragment checks whether that method is ready and offers a dialog or toast pointing to
 * what it needs. The choice is saved either way. Fragments are swapped without a back stack, so
 * the activity handles back navigation itself.
 */
package me.pelmevex.justlockit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.Toast;

import java.util.List;

public class SA extends Activity {

    private void setupViews() {
        showFragment(new SettingFragment());
    }

    public static class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private void setupPreferences() {
            // Entries are ringtone titles and values are their positions as strings, "0", "1" and
            // so on. LA and the change handler play index value − 1, so position 0 plays nothing.
            ListPreference alertRingtone = (ListPreference) findPreference("lock_alert");
            List<String> ringtones = new RingtoneHelper(getActivity().getApplicationContext()).getRingtoneTitles();
            CharSequence[] chars = ringtones.toArray(new CharSequence[0]);
            CharSequence[] values = new CharSequence[ringtones.size()];
            for (int i = 0; i < ringtones.size(); i++) {
                values[i] = ""+i;
            }
            alertRingtone.setEntries(chars);
            alertRingtone.setEntryValues(values);
            alertRingtone.setOnPreferenceChangeListener(this);

            Preference method = findPreference("lock_type");
            method.setOnPreferenceChangeListener(this);

            Preference pref = findPreference("uninstall");
            pref.setOnPreferenceClickListener(this);

            pref = findPreference("active");
            pref.setOnPreferenceClickListener(this);

            // Shows the version name in the about summary; a NameNotFoundException leaves the
            // summary from the XML.
            try {
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                pref = findPreference("about");
                pref.setSummary(getActivity().getString(R.string.app_name) + " " + pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        private void openAppSettings() {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            // NEW_TASK opens the system app-details page in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Points this fragment at the file LA reads before the XML loads, so defaults and
            // edits land there.
            getPreferenceManager().setSharedPreferencesName(getActivity().getPackageName()+"_settings");
            addPreferencesFromResource(R.xml.setting_pref);
            setupPreferences();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference.getKey().equals("lock_alert")) {
                // A positive value previews ringtone v − 1, the same one LA plays at lock time.
                int v = Integer.parseInt((String) newValue);
                if (v > 0) {
                    new RingtoneHelper(getActivity().getApplicationContext()).playRingtone(v-1);
                }
            } else if ("lock_type".equals(preference.getKey())) {
                final String t = (String) newValue;
                // Each case checks that method's prerequisite and, if it is missing, offers a
                // ConfirmDialog; the choice itself is not undone.
                switch (t) {
                    case "0":
                        if (!DeviceAdmin.isAdminActive(getActivity().getApplicationContext())) {
                            new ConfirmDialog(preference.getContext(), preference.getContext().getString(R.string.require_admin_tip) + preference.getContext().getString(R.string.no_fingerprint_tip),
                                    preference.getContext().getString(R.string.go_set), preference.getContext().getString(R.string.cancel_text)) {
                                @Override
                                public void onConfirm() {
                                    DeviceAdmin.requestAdmin(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                }
                            };
                        }
                        break;
                    case "1":
                        if (!RootUtils.hasSuBinary()) {
                            new ConfirmDialog(preference.getContext(), preference.getContext().getString(R.string.no_root_tips),
                                    preference.getContext().getString(R.string.i_know), null
                            ) {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {
                                }
                            };
                        }
                        break;
                    case "2":
                        // Accessibility locking needs Android P, so older versions only get a
                        // toast, and the value is still saved.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            Toast toast = Toast.makeText(getActivity(), R.string.only9, Toast.LENGTH_SHORT);
                            toast.show();
                            break;
                        }
                        // checkPermission2 returns -1 when ready, so a non-negative result means
                        // the service is neither bound nor able to be enabled.
                        if (PermissionHelper.checkPermission2(getActivity().getApplicationContext(), 2) >= 0) {
                            new ConfirmDialog(preference.getContext(), preference.getContext().getString(R.string.need_accs),
                                    preference.getContext().getString(R.string.go_set), preference.getContext().getString(R.string.cancel_text)) {
                                @Override
                                public void onConfirm() {
                                    MAS.openAccessibilitySettings(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                }
                            };
                        }
                        break;
                }
            }
            // Always true, so the new value is stored even when the method isn't ready; LA then
            // reports this when it tries to lock.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // An active device admin app can't be uninstalled, so admin rights are removed first,
            // and then the app details page is opened.
            if ("uninstall".equals(preference.getKey())) {
                new ConfirmDialog(getActivity(), getActivity().getString(R.string.remove_admin_tip),
                        getActivity().getString(R.string.ok_text), getActivity().getString(R.string.cancel_text)) {
                    @Override
                    public void onConfirm() {
                        if (DeviceAdmin.isAdminActive(getActivity().getApplicationContext())) {
                            DeviceAdmin.removeAdmin(getActivity().getApplicationContext());
                        }
                        openAppSettings();
                    }

                    @Override
                    public void onCancel() {
                    }
                };
            } else if ("active".equals(preference.getKey())) {
                // Replaced without addToBackStack; SA.onBackPressed brings the settings back.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.setting_fragment, new AboutFragment());
                transaction.commit();
            }
            return true;
        }
    }

    public static class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the same preferences file as SettingFragment.
            getPreferenceManager().setSharedPreferencesName(getActivity().getPackageName()+"_settings");
            addPreferencesFromResource(R.xml.active_pref);
            Preference pref = findPreference("get_a");
            pref.setOnPreferenceClickListener(this);
        }

        private void openUrl(String url) {
            Uri u = Uri.parse(url);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, u));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("get_a".equals(key)) {
                // The URL is the git_url string with the value of the ANDROID_ID key, read through
                // Settings.System, as sn and the current time in milliseconds as t.
                String sn = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                String url = getActivity().getString(R.string.git_url) + "?sn=" + sn + "&t=" + System.currentTimeMillis();
                openUrl(url);
            }
            return true;
        }
    }

    /**
     * Replaces the current content of setting_fragment without a back-stack entry, so the system
     * back press would not return to the previous fragment.
     */
    private void showFragment(PreferenceFragment f) {
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.replace(R.id.setting_fragment, f);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // From AboutFragment, back returns to the settings; from SettingFragment it leaves the
        // activity.
        Fragment f = getFragmentManager().findFragmentById(R.id.setting_fragment);
        if (f instanceof SettingFragment) {
            super.onBackPressed();
        } else {
            showFragment(new SettingFragment());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews needs the setting_fragment container from this layout.
        setContentView(R.layout.activity_s);
        setupViews();
    }

}
