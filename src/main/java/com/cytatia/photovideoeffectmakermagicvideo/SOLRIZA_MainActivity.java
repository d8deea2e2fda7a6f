/*
 * Serves as the home screen. It creates the app's folders on external storage, wires six image
 * buttons to navigation, sharing and store links, and sizes its layouts as fractions of a
 * 1080x1920 reference screen. On API 23 and above, folder creation waits for the permission
 * callback; below that, it runs directly in onCreate. When a network is available, LoadVideoTask
 * posts a form request off the main thread and returns the body or null. onPostExecute then parses
 * that body with getVideoList and appends the entries to the static selectedItemmvideo_online
 * list.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solriza.model.SOLRIZA_Model_online;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOLRIZA_MainActivity extends Activity {

    /**
     * Static, so it outlives this activity instance and can be read by other screens;
     * LoadVideoTask.onPostExecute appends to it with addAll rather than replacing it.
     */
    public static ArrayList<SOLRIZA_Model_online> selectedItemmvideo_online = new ArrayList<SOLRIZA_Model_online>();
    String path_vid;
    ImageView start,creation,shareapp,moreapp,privacyapp,rateapp;
    /**
     * Both storage permissions are requested together in one runtime prompt.
     */
    String perms[]= {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Matched by the switch in onRequestPermissionsResult to recognise the answer to this prompt.
     */
    final int permsRequestCode = 200;
    LinearLayout ln_bottom,btn_container;
    /**
     * Sent as the "password" form field alongside the "package" field in LoadVideoTask.
     */
    private  String pass="YOUR_SERVER_PASSWORD";
    /**
     * NewApi is suppressed because requestPermissions exists only from API 23, and the call is
     * guarded by the SDK_INT check below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_effect_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //-- - - - - - - Run Time permission- - - - - - - - - - -
        if (Build.VERSION.SDK_INT >= 23) {
            // The permission request is asynchronous, so on these versions the folders are created
            // later in onRequestPermissionsResult, not here.
            requestPermissions(perms, permsRequestCode);
        }
        else {
            // Below API 23 storage permissions are granted at install, so the app root and its
            // Video, tmp_video, crop, img_temp12 and tempImages subfolders are made at once;
            // mkdirs also creates missing parents.
            File f = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            if (!f.exists())
                f.mkdirs();
            File f1 = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/Video");
            if(!f1.exists())
                f1.mkdirs();
            File f2 = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/tmp_video");
            if (!f2.exists())
                f2.mkdirs();
            File f3 = new File(Environment.getExternalStorageDirectory(),
                    getString(R.string.app_name)+"/"+getString(R.string.crop_folder));
            if (!f3.exists())
                f3.mkdirs();
            File f5 = new File(Environment.getExternalStorageDirectory(),
                    getString(R.string.app_name)+"/img_temp12");
            if (!f5.exists())
                f5.mkdirs();
            File f6 = new File(Environment.getExternalStorageDirectory(),
                    getString(R.string.app_name)+"/tempImages");
            if (!f6.exists())
                f6.mkdirs();
        }
        start=(ImageView)findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recreates the app root if it was removed since launch before opening image
                // selection.
                File f = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                if (!f.exists())
                {
                    f.mkdirs();
                }
                Intent i=new Intent(SOLRIZA_MainActivity.this,SOLRIZA_SelectImage.class);
                startActivity(i);
            }
        });

        creation=(ImageView)findViewById(R.id.creation);
        creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(SOLRIZA_MainActivity.this,SOLRIZA_MyCreation.class);
                startActivity(i);
                // This screen finishes, and SOLRIZA_MyCreation's back handler starts a fresh main
                // activity instead of returning to this one.
                finish();
            }
        });

        shareapp=(ImageView)findViewById(R.id.shareapp);
        moreapp=(ImageView)findViewById(R.id.moreapp);
        privacyapp=(ImageView)findViewById(R.id.privacyapp);
        rateapp=(ImageView)findViewById(R.id.rateapp);

        shareapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(
                        android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                String shareBody = "See "+getString(R.string.app_name)+" from"+
                        " - https://play.google.com/store/apps/details?id="
                        + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent,"Share Application"));
            }
        });

        moreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.more_app))));
            }
        });

        privacyapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SOLRIZA_MainActivity.this, SOLRIZA_Privacy_policy.class);
                startActivity(i);
            }
        });

        rateapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store app; if nothing handles it,
                // ActivityNotFoundException is caught and only printed, so the tap does nothing
                // visible.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivityForResult(i, 111);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        ln_bottom=(LinearLayout)findViewById(R.id.ln_bottom);
        btn_container = (LinearLayout) findViewById(R.id.btn_container);

        // Width scales by 1080/1080, so it is the full screen width; height by 237/1920, for
        // example 1280*237/1920 = 158 px on a 1280 px tall screen.
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
                ((getResources().getDisplayMetrics().widthPixels) * 1080) / 1080,
                ((getResources().getDisplayMetrics().heightPixels) * 237) / 1920);
        rl2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl2.setMargins(0, 0, 0, 0);
        ln_bottom.setLayoutParams(rl2);

        // Button row sits directly above ln_bottom, with height 616/1920 of the screen and a 30 px
        // bottom margin.
        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ((getResources().getDisplayMetrics().heightPixels) * 616) / 1920);
        rl3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl3.addRule(RelativeLayout.ABOVE, R.id.ln_bottom);
        rl3.setMargins(0, 0, 0, 30);
        btn_container.setLayoutParams(rl3);

        // One params object is shared by the four small buttons; integer division truncates, for
        // example a 720 px width gives 720*232/1080 = 154 px.
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                ((getResources().getDisplayMetrics().widthPixels) * 232) / 1080,
                ((getResources().getDisplayMetrics().heightPixels) * 153) / 1920);
        shareapp.setLayoutParams(lp6);
        moreapp.setLayoutParams(lp6);
        privacyapp.setLayoutParams(lp6);
        rateapp.setLayoutParams(lp6);


        // Start and creation use the same 616/1920 height as btn_container, so they fill the row
        // vertically.
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(                               ((getResources().getDisplayMetrics().widthPixels) * 380) / 1080,
                ((getResources().getDisplayMetrics().heightPixels) * 616) / 1920);

        start.setLayoutParams(lp7);
        creation.setLayoutParams(lp7);

        // The fetch only starts when isOnline reports a connection; otherwise a toast is shown and
        // the static list stays as it was.
        if(isOnline()){
            new LoadVideoTask().execute();
        }else{
            Toast.makeText(getApplicationContext(),"Please Connect to Internet",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null; a
     * connecting network counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * non-empty directory.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permsRequestCode:
                // Only WRITE_EXTERNAL_STORAGE is checked, via checkSelfPermission rather than
                // grantResults; if it is denied, no folders are created.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Creates the same folder set as the pre-23 branch; mkdir suffices for the
                    // root because it is directly under external storage.
                    File f = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                    if (!f.exists()) {
                        f.mkdir();
                    }
                    File f1 = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/Video");
                    if (!f1.exists())
                        f1.mkdirs();
                    File f2 = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/tmp_video");
                    if (!f2.exists())
                        f2.mkdirs();
                    File f3 = new File(Environment.getExternalStorageDirectory(),
                            getString(R.string.app_name) + "/" + getString(R.string.crop_folder));
                    if (!f3.exists())
                        f3.mkdirs();
                    File f5 = new File(Environment.getExternalStorageDirectory(),
                            getString(R.string.app_name) + "/img_temp12");
                    if (!f5.exists())
                        f5.mkdirs();
                    File f6 = new File(Environment.getExternalStorageDirectory(),
                            getString(R.string.app_name) + "/tempImages");
                    if (!f6.exists())
                        f6.mkdirs();
                    break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit screen and finishes this one instead of simply closing it.
        Intent io = new Intent(this, SOLRIZA_EffectExit.class);
        startActivity(io);
        finish();
    }

    /**
     * Expects {"data":{"posts":[{"file_name":...}]}}. Any missing key or wrong type throws
     * JSONException, which is caught, and entries added before the exception stay in the returned
     * list.
     */
    private ArrayList<SOLRIZA_Model_online> getVideoList(String response) {
        ArrayList<SOLRIZA_Model_online> imageList = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONObject jsonStep1 = jsonObj.getJSONObject("data");
            if (jsonStep1 != null) {
                imageList.clear();
                JSONArray jsonarray = jsonStep1.getJSONArray("posts");
                for (int i = 0; i < jsonarray.length(); i++) {

                    JSONObject jb = jsonarray.getJSONObject(i);
                    String file_path = jb.getString("file_name");
                    int lastslash = file_path.lastIndexOf("/");
                    // Example: "a/b/x_transparent.mp4" gives lastslash 3, file_name
                    // "x_transparent.mp4", extra_path "a/b/", final_str "a/b/x_preview.mp4"; with
                    // no slash, lastslash is -1 and the whole string is the name.
                    String file_name = file_path.substring(lastslash+1);
                    String extra_path = file_path.replace(file_name,"");
                    // point at the preview variant instead of the transparent one
                    String final_file_name = file_name.replace("transparent","preview");
                    String final_str = extra_path + final_file_name;


                    // Skips an entry whose rewritten path is only ".mp4" in any letter case.
                    if (!final_str.equalsIgnoreCase(".mp4")) {
                        imageList.add(new SOLRIZA_Model_online(final_str, true));
                        Log.e("final_str",imageList.get(imageList.size() - 1).getStrpath());
                    }

                    Log.d("helloq",file_path);

                }
            }
            else {

                error("Network Error");
            }
        } catch(JSONException e){
            error("Network Error");
        }
        return imageList;
    }

    private void error(String message){

    }
    /**
     * Runs once per onCreate when online; the result reaches the static list only through
     * onPostExecute on the main thread.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        String on_name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resource string read on the main thread before the background call and sent as the
            // "package" form field.
            on_name = getString(R.string.name);
        }

        protected String doInBackground(Object... objects) {
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = new FormBody.Builder()
                    .add("package", on_name)
                    .add("password",pass)
                    .build();
            // The endpoint can be overridden by the "videostatus.url" system property; otherwise
            // the built-in default address is used.
            Request request = new Request.Builder()
                    .url(System.getProperty("videostatus.url", "https://videostatus.example/getvideostatusfortest.php"))
                    .post(requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // a non-2xx status is closed and turned into an IOException so it goes through
                    // the same catch and yields null
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // The whole body is read into memory; an IOException while reading is caught too,
                // so the task returns null.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null result from any network failure adds nothing to the list.
            if (response != null) {
                Log.d("RESPONE_RESPONE", response);
                selectedItemmvideo_online.addAll(getVideoList(response));
            }
        }
    }

}
