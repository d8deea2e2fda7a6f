/*
 * Asks the user to confirm leaving the app. The yes button ends the process, while the no button
 * and the back key both start SOLRIZA_MainActivity and close this screen. onCreate sets up the
 * window, wires both buttons, applies the asset font to the two labels, and sizes the logo and
 * buttons against a 1080 by 1920 reference layout.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class SOLRIZA_EffectExit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView; requesting it after the
        // layout is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.solriza_effect_exit);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 5, getResources().getDisplayMetrics().widthPixels / 5);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView yes = (ImageView) findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ends the whole process rather than just this activity.
                System.exit(0);
                finish();
            }
        });
        ImageView no = (ImageView) findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a fresh SOLRIZA_MainActivity, then removes this screen so that back from
                // main does not return here.
                Intent intent = new Intent(SOLRIZA_EffectExit.this, SOLRIZA_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView txt1, txt2;
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        // createFromAsset loads the font named by the font_file string and throws if that asset is
        // missing.
        Typeface tf = Typeface
                .createFromAsset(getAssets(), getString(R.string.font_file));
        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        ImageView mini_logo = (ImageView) findViewById(R.id.ic_exit);
        // The logo takes 140/1080 of the screen width and 153/1920 of its height, so on a 720 by
        // 1280 screen it is 93 by 102 pixels.
        mini_logo.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 140 / 1080, getResources().getDisplayMetrics().heightPixels * 153 / 1920));
        // Both buttons scale the same way: on 720 by 1280 each is 720*360/1080 = 240 wide and
        // 1280*120/1920 = 80 tall. Multiplying before dividing keeps integer division from
        // truncating.
        LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 360 / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        // Margins are raw pixels and do not scale: 20 on the left of yes and 20 on the right of
        // no.
        btnparams.setMargins(20, 0, 0, 0);
        yes.setLayoutParams(btnparams);
        LinearLayout.LayoutParams btnparams2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 360 / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        btnparams2.setMargins(0, 0, 20, 0);
        no.setLayoutParams(btnparams2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Bitmap getBitmapFromAsset(String st, String file) throws IOException {
        AssetManager assetManager = getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(st + "/" + file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);

        return bitmap;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(SOLRIZA_EffectExit.this,
                SOLRIZA_MainActivity.class);
        startActivity(in);
        finish();
    }

}
