package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picked or captured photo in a crop view locked to 2:3 and writes the crop to the crop
 * folder as photo_<crop_pos>.jpg. The crop is also kept in SOLRIZA_Utils.imageHolder.
 */
public class SOLRIZA_CropImageActivity extends Activity
{
    CropImageView cropImageView;
    ImageView btnDone, back;
    Bitmap bmp, b, bit;
    RelativeLayout head;
    TextView txt_crop;
    /**
     * Static so that the static change_mask can reach resources. It is set only in onCreate, to
     * the application context, so change_mask needs an instance of this activity to have been
     * created first.
     */
    public static Context con;
    Boolean isFromMain = false, isFromCropper = false;
    private File mFileTemp;
    Uri selectedImageUri;
    String ImagePath;
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.solriza_crop_image);
        findById();
        con = getApplicationContext();

        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        head = (RelativeLayout) findViewById(R.id.head);
        // Header height is 160/1920 of the screen height, so a 2400 px tall screen gives 200 px.
        // The width is the full screen width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1080/1080, getResources().getDisplayMetrics().heightPixels*160/1920);
        head.setLayoutParams(params);

        isFromMain = getIntent().getBooleanExtra("isFromMain", false);
        isFromCropper = getIntent().getBooleanExtra("isFromCropper", false);

        // A Uri left in SOLRIZA_Utils takes priority. Without one, the image comes from temp.jpg
        // on external storage, or from the app files dir when storage is not mounted.
        if (SOLRIZA_Utils.selectedImageUri != null)
        {
            selectedImageUri = SOLRIZA_Utils.selectedImageUri;

            try
            {
                bmp = SOLRIZA_BitmapCompression.getCorrectlyOrientedImage(getApplicationContext(), selectedImageUri, screenHeight);
                // Copied into a mutable ARGB_8888 bitmap before it is handed to the crop view.
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

            }
            catch (IOException e)
            {
                // An image that cannot be opened or decoded ends the screen without a result.
                e.printStackTrace();
                finish();
            }
        }
        else
        {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            else
                mFileTemp = new File(getFilesDir(), "temp.jpg");

            bmp = SOLRIZA_BitmapCompression.decodeFile(mFileTemp, screenHeight, screenWidth);

            bmp = SOLRIZA_BitmapCompression.adjustImageOrientation(mFileTemp, bmp);
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Replaces whichever bitmap was decoded above with the previous crop result; the decode
        // above still runs first.
        if(isFromCropper)
        {
            bmp = SOLRIZA_Utils.imageHolder;
        }

        cropImageView.setImageBitmap(bmp);
        cropImageView.setFixedAspectRatio(true);
        // Width to height is 2:3, so a 400 px wide crop box is 600 px tall.
        cropImageView.setAspectRatio(2, 3);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    void findById()
    {
        txt_crop = (TextView) findViewById(R.id.txt_crop);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        txt_crop.setTypeface(tf);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // The ratio starts unlocked here and is set to 2:3 again 500 ms later on the UI thread, in
        // addition to the setting in onCreate.
        cropImageView.setFixedAspectRatio(false);
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                cropImageView.setAspectRatio(2, 3);
            }
        }, 500);


        btnDone = (ImageView) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Storing the crop in imageHolder lets a later launch with isFromCropper reopen
                // it.
                Bitmap bitmap = SOLRIZA_Utils.imageHolder = cropImageView.getCroppedImage();
                // When vid_pos is 4 the file is written asynchronously and LongOperation finishes
                // the screen once the JPEG exists. A failed write keeps the screen open.
                if (!saveBitmapImage(bitmap))
                    return;
                // Both branches return RESULT_OK with an empty intent. Only the isFromMain path
                // clears selectedImageUri, so the next launch falls back to temp.jpg.
                if (isFromMain)
                {
                    SOLRIZA_Utils.selectedImageUri = null;
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }
                else
                {
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }

            }
        });


        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both header buttons are squares 90/1080 of the screen width, for example 120 px on a
        // 1440 px wide screen. Their 10 px margins are raw pixels.
        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*90/1080, getResources().getDisplayMetrics().widthPixels*90/1080);
        param3.addRule(RelativeLayout.CENTER_VERTICAL);
        param3.setMargins(10, 0, 0, 0);
        back.setLayoutParams(param3);

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*90/1080, getResources().getDisplayMetrics().widthPixels*90/1080);
        param2.addRule(RelativeLayout.CENTER_VERTICAL);
        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param2.setMargins(0, 0, 10, 0);
        btnDone.setLayoutParams(param2);
    }

    // Places the cropped image into the frame area and cuts it to the shape of the mask drawable
    public static Bitmap change_mask(Bitmap sourceBitmap) {

        // Stretched to 638x516 whatever its aspect ratio, without filtering.
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, 638, 516, false);

        Bitmap resultBitmap_mask;
        Bitmap src = BitmapFactory.decodeResource(con.getResources(),
                R.drawable.img_mask_1);
        resultBitmap_mask = Bitmap.createScaledBitmap(src, 720, 1280, false);


        Bitmap result = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn pixels only where the mask is opaque, scaled by the
        // mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The photo must be drawn before the mask so that the mask acts on it. At (44,177) it
        // covers x 44..682 and y 177..693 of the 720x1280 result.
        tempCanvas.drawBitmap(sourceBitmap, 44, 177, null);
        tempCanvas.drawBitmap(resultBitmap_mask, 0, 0, paint);
        paint.setXfermode(null);

        return result;

    }


    /**
     * For vid_pos 4 the crop is masked into the frame shape before saving; any other value saves
     * the plain crop. Both paths write JPEG at quality 80 to the same path, creating the folder if
     * it is missing. Returns true only when the plain crop was written here.
     */
    public boolean saveBitmapImage(Bitmap bit) {

        this.bit = bit;
        if (SOLRIZA_Utils.vid_pos == 4) {
            new LongOperation().execute("");

        } else {

            File crop_img = new File(Environment.getExternalStorageDirectory(), con.getString(R.string.app_name) + "/" + getString(R.string.crop_folder) + "/photo_" + SOLRIZA_Utils.crop_pos + ".jpg");
            crop_img.getParentFile().mkdirs();

            try {
                FileOutputStream fstream = new FileOutputStream(crop_img);
                this.bit.compress(Bitmap.CompressFormat.JPEG, 80, fstream);
                fstream.flush();
                fstream.close();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * The masking runs off the UI thread, and the file is written in onPostExecute on the UI
     * thread, which then returns RESULT_OK. Its result is passed through the field b.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            b = change_mask(bit);

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            File crop_img = new File(Environment.getExternalStorageDirectory(), con.getString(R.string.app_name) + "/" + getString(R.string.crop_folder) + "/photo_" + SOLRIZA_Utils.crop_pos + ".jpg");
            crop_img.getParentFile().mkdirs();

            try {
                FileOutputStream fstream = new FileOutputStream(crop_img);
                b.compress(Bitmap.CompressFormat.JPEG, 80, fstream);
                fstream.flush();
                fstream.close();
                if (isFromMain)
                    SOLRIZA_Utils.selectedImageUri = null;
                setResult(RESULT_OK, new Intent());
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy()
    {
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

}
