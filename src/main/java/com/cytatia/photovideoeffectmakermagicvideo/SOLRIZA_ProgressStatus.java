/*
 * Full-screen progress screen that shows an animated loading image and a percentage, with its text
 * views held in static fields so other code can write to them while it is open. The static check
 * flag tracks whether the screen is in front: it is set true on create and resume and false on
 * stop and destroy. Each change is also stored as the text "true" or "false" under MYLABEL in the
 * default shared preferences. Back presses do nothing.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.List;

public class SOLRIZA_ProgressStatus extends Activity {

    /**
     * Static so code outside this activity can set progress text; they refer to the views of the
     * most recently created instance.
     */
    public static TextView loading;
    public static TextView prog_txt;
    public static TextView perc;
    public static RelativeLayout rl_prog;
    public static Boolean check = false;
    public static String outputPath;
    int w, h;
    ImageView anime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_progress_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        check = true;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SOLRIZA_ProgressStatus.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Concatenating with "" stores the Boolean as text, here "true", so readers must compare
        // strings rather than read a boolean.
        editor.putString("MYLABEL", "" + check).apply();
        ImageView imageView = (ImageView) findViewById(R.id.gear_view);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
        Glide.with(SOLRIZA_ProgressStatus.this).load(R.drawable.loading).into(imageViewTarget);

        loading = (TextView) findViewById(R.id.loading);
        prog_txt = (TextView) findViewById(R.id.prog_txt);
        rl_prog = (RelativeLayout) findViewById(R.id.rl_prog);
        perc = (TextView) findViewById(R.id.perc);

        // Scaled from a 1080x1920 reference; on a 1080x1920 screen w is 1280 and h is 720.
        w = getResources().getDisplayMetrics().widthPixels * 1280 / 1080;
        h = getResources().getDisplayMetrics().heightPixels * 720 / 1920;

        rl_prog.setVisibility(View.VISIBLE);
        // Starting value shown before any progress is written.
        perc.setText("0%");

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        loading.setTypeface(font);
        perc.setTypeface(font);
        prog_txt.setTypeface(font);

    }


    /**
     * Returns true as soon as any running task has a base activity whose package name matches this
     * app's, ignoring case; returns false when none matches or the list is empty.
     */
    public boolean isRunning(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).baseActivity.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty body: the back key has no effect on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        check = false;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SOLRIZA_ProgressStatus.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("MYLABEL", "" + check).apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs whenever the screen leaves view, so the flag is already false before
        // onDestroy; onResume sets it true again on return.
        check = false;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SOLRIZA_ProgressStatus.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("MYLABEL", "" + check).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        check = true;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SOLRIZA_ProgressStatus.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("MYLABEL", "" + check).apply();
    }
}
