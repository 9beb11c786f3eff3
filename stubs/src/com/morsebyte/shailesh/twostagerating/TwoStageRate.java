// Stand-in for the two-stage rating prompt library: asks whether the user enjoys the app and then
// whether to rate it, once the install-days and launch-count thresholds are met.
package com.morsebyte.shailesh.twostagerating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class TwoStageRate {
    private static final String PREFS = "two_stage_rate";
    private static final String INSTALL_TIME = "install_time";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String ANSWERED = "answered";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final SharedPreferences prefs;
    private int installDays;
    private int launchTimes;

    private TwoStageRate(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(INSTALL_TIME)) {
            prefs.edit().putLong(INSTALL_TIME, System.currentTimeMillis()).apply();
        }
    }

    public static TwoStageRate with(Context context) {
        return new TwoStageRate(context);
    }

    public TwoStageRate setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public TwoStageRate setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    /** No event is ever counted here, so this threshold is not kept. */
    public TwoStageRate setEventsTimes(int times) {
        return this;
    }

    public void showIfMeetsConditions() {
        int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(LAUNCH_COUNT, launches).apply();
        long installTime = prefs.getLong(INSTALL_TIME, System.currentTimeMillis());
        if (prefs.getBoolean(ANSWERED, false)
                || System.currentTimeMillis() - installTime < installDays * DAY_MILLIS
                || launches < launchTimes) {
            return;
        }
        final CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Both stages are plain yes/no dialogs here, whereas the library's first stage asks for a
        // star rating and sends low ratings to a feedback form instead of the store.
        ask("Do you enjoy " + label + "?", new Runnable() {
            @Override
            public void run() {
                ask("Would you like to rate " + label + " in the store?", new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
            }
        });
    }

    private void ask(String message, final Runnable onYes) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(ANSWERED, true).apply();
                        onYes.run();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(ANSWERED, true).apply();
                    }
                })
                .show();
    }
}
