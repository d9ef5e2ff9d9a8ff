/*
 * Full-screen activity that plays a closing effect and then locks the device. It reads the shared
 * settings, asks native method a whether the chosen lock type can be used, optionally plays an
 * alert and dims the screen, then runs the effect. Animation types 1–7 use a ConnerView, types
 * 8–11 animate a ConstraintLayout from a start layout to an end layout, and type 0 or a zero
 * duration skips the effect. Every route ends in vibrateThenCheck, which calls native method b.
 * Any failure goes through showErrorAndExit, which opens SA and finishes this activity.
 */
package me.pelmevex.justlockit;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class LA extends Activity {

    /**
     * Filled once per instance in startLock: the layout from the start layout, plus constraint
     * sets cloned from the start and end layouts.
     */
    private ConstraintLayout parentLayout;
    private ConstraintSet startSet, endSet;
    /**
     * Same file the settings screen writes, named package name + "_settings".
     */
    private SharedPreferences prefs;

    private void loadSettings() {
        prefs = getSharedPreferences(getPackageName()+"_settings", Context.MODE_PRIVATE);
    }

    private void setBrightness(float v) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A negative v gives brightness back to the system; 0..1 overrides it for this window
        // only.
        if (v < 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = v;
        }
        window.setAttributes(lp);
    }

    private void startLock(boolean mode) {
        // List preferences store their values as strings, so they are parsed here; a non-numeric
        // value would throw NumberFormatException.
        final int lockType = Integer.parseInt(prefs.getString("lock_type", "0"));
        // A non-negative result selects the message that showErrorAndExit shows before leaving.
        int errType = a(lockType);
        if (errType >= 0) {
            showErrorAndExit(errType);
            return;
        }

        final int animType = Integer.parseInt(prefs.getString("anim_type", "0"));
        int time = Integer.parseInt(prefs.getString("anim_time", "300"));
        // Durations above 3 s are clamped to 3000 ms.
        if (time > 3000) time = 3000;

        int alert = Integer.parseInt(prefs.getString("lock_alert", "0"));
        // Alert 0 plays nothing; a stored value n plays ringtone index n − 1.
        if (alert > 0) {
            new RingtoneHelper(getApplicationContext()).playRingtone(alert-1);
        }

        // With no effect, lock at once without dimming.
        if (animType == 0 || time == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    vibrateThenCheck(lockType);
                }
            }
            ).start();
            return;
        }
        // Dimming runs alongside the effect over the same duration.
        boolean dim = prefs.getBoolean("dim_screen", false);
        if (dim) {
            dimScreen(time);
        }

        // Final copy so the anonymous Runnables can capture the clamped time.
        final int cTime = time;

        if (animType < 8) {
            setContentView(R.layout.la_circle_clip);
            final ConnerView circleView = findViewById(R.id.circle_clip_view);
            // Posted so the animation starts after layout; ConnerView sizes its shapes from
            // getWidth and getHeight, which are still zero during onCreate.
            circleView.post(new Runnable() {
                @Override
                public void run() {
                    // The listener must be set before startAnimation, which attaches it only if
                    // one is present.
                    circleView.setAnimEndListener(new ConnerView.AnimEndListener() {
                        @Override
                        public void onAnimEnd() {
                            vibrateThenCheck(lockType);
                        }
                    });

                    circleView.startAnimation(cTime, animType);
                }
            });
        } else {
            // Row animType − 8 holds the start and end layouts, so valid types are 8 to 11; a
            // larger type throws ArrayIndexOutOfBoundsException.
            int layouts[][] = {
                    {R.layout.la_crt_start, R.layout.la_crt_end},
                    {R.layout.la_crt_land_start, R.layout.la_crt_land_end},
                    {R.layout.la_window_blinds_start, R.layout.la_window_blinds_end},
                    {R.layout.la_window_cha_start, R.layout.la_window_cha_end},
            };
            setContentView(layouts[animType-8][0]);
            if (parentLayout == null) {
                parentLayout = findViewById(R.id.parent_layout);
                startSet = new ConstraintSet();
                endSet = new ConstraintSet();
                startSet.clone(parentLayout);
                // The end layout is inflated detached only to copy its constraints into endSet;
                // both layouts must use the parent_layout id.
                View endView = View.inflate(this, layouts[animType-8][1], null);
                ConstraintLayout cl = endView.findViewById(R.id.parent_layout);
                endSet.clone(cl);
            }

            parentLayout.post(new Runnable() {
                @Override
                public void run() {
                    AutoTransition autoTransition = new AutoTransition();
                    autoTransition.addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            vibrateThenCheck(lockType);
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });

                    autoTransition.setDuration(cTime);
                    // beginDelayedTransition records the current positions. Applying endSet (mode
                    // true) then makes AutoTransition animate to the end constraints over cTime
                    // ms, and the lock runs when it ends.
                    TransitionManager.beginDelayedTransition(parentLayout, autoTransition);
                    (mode ? endSet : startSet).applyTo(parentLayout);
                }
            });
        }
    }

    private int readScreenBrightness() {
        int v = 0;
        try {
            // If the setting is missing, v stays 0 and dimScreen starts from zero brightness.
            v = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    // optional haptic feedback, then the native lock; on failure the settings screen is shown
    private void vibrateThenCheck(final int lockType) {
        // b runs on a worker thread; the haptic feedback touches a view, so it is posted to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (prefs.getBoolean("vibrate", false)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        }
                    });
                }
                if (!b(lockType)) {
                    showErrorAndExit(lockType);
                }
            }
        }
        ).start();
    }

    private void showErrorAndExit(int type) {
        int msg = 0;
        // Types 0–3 each map to a tip, and for 2 the tip depends on whether Android is at least P;
        // any other type gets no toast.
        switch (type) {
            case 0:
                msg = R.string.require_admin_tip;
                break;
            case 1:
                msg = R.string.no_root_tips;
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    msg = R.string.need_accs;
                else
                    msg = R.string.only9;
                break;
            case 3:
                msg = R.string.need_active_tip;
        }
        final String text = msg != 0 ? getString(msg) : null;
        // Also called from worker threads, so starting SA, showing the toast and finishing all run
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(LA.this, SA.class);
                startActivity(i);
                if (text != null) {
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
    }

    private void hideSystemUi(View decorView) {
        // Sticky immersive mode hides the status and navigation bars, and the layout flags let
        // content draw behind them.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    private void dimScreen(int time) {
        // max keeps the highest brightness seen so far, starting at 255 and raised when exceeded,
        // so cur/max stays within 0..1: cur 128 with max 255 gives about 0.50, which is then
        // animated down to 0.
        int max = prefs.getInt("max_brightness", 255);
        int cur = readScreenBrightness();
        if (cur > max) {
            prefs.edit().putInt("max_brightness", cur).apply();
            max = cur;
        }
        float v = (float) cur / max;

        ValueAnimator animator = ValueAnimator.ofFloat(v, 0.0F);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                setBrightness(v);
            }
        });
        animator.start();
    }

    /**
     * Back is ignored so the effect can't be interrupted.
     */
    @Override
    public void onBackPressed() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard, and
        // overridePendingTransition(0, 0) removes the opening animation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        overridePendingTransition(0, 0);
        hideSystemUi(getWindow().getDecorView());
        super.onCreate(savedInstanceState);
        loadSettings();
        // true makes the constraint animation run toward the end layout.
        startLock(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the activity, so a later launch starts the whole sequence again
        // instead of resuming this one.
        if (!isFinishing()) {
            finish();
        }
    }

    // locks the screen with the given lock type, false on failure
    public native boolean b(int type);
    // returns -1 if the lock type can be used, otherwise the type whose error is shown
    public native int a(int type);
}
