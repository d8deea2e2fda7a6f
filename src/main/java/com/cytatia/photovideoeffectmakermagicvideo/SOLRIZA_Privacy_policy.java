/*
 * Shows a web page, whose address comes from a string resource, in a WebView under a top bar sized
 * to the screen, with a back button that closes the screen. onCreate sizes the bar and button,
 * then OpenWebView installs a client that keeps followed links inside the view and shows a loading
 * dialog until a page finishes.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SOLRIZA_Privacy_policy extends Activity {

    RelativeLayout top, back;
    TextView title;
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_privacy_policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        back = (RelativeLayout) findViewById(R.id.back);
        top = (RelativeLayout) findViewById(R.id.top);

        title = (TextView) findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getAssets(), this.getString(R.string.font_file));
        title.setTypeface(font);

        web = (WebView) findViewById(R.id.web);

        // Sizes are scaled from a 1080x1920 reference: on a 720x1280 screen the bar is 720 wide
        // and 1280*150/1920 = 100 pixels tall. Multiplying before dividing stops integer division
        // from turning the ratio into zero.
        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080
                , getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        top.setLayoutParams(btnParam);

        // Both sides use the width so the button stays square; at 720 pixels wide it is
        // 720*75/1080 = 50 pixels.
        RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 75 / 1080
                , getResources().getDisplayMetrics().widthPixels * 75 / 1080);
        backParam.addRule(RelativeLayout.CENTER_VERTICAL);
        backParam.setMargins(10, 0, 0, 0);
        back.setLayoutParams(backParam);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // OpenWebView sets its own client afterwards, which replaces this one.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);

        OpenWebView(getString(R.string.privacy));
    }

    private void OpenWebView(String url_open) {

        web.setWebViewClient(new WebViewClient() {
            // Created on the first resource load and then kept, so later loads through this client
            // reuse it rather than stacking new dialogs.
            ProgressDialog progressDialog;

            // Loading the url in the same view and returning true keeps followed links inside this
            // WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SOLRIZA_Privacy_policy.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                // Any exception while checking or dismissing the dialog is logged and ignored.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        web.loadUrl(url_open);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
