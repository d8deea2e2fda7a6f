/*
 * Background service that turns a folder of JPEGs into a numbered sequence of blended frame
 * images. onHandleIntent records the requested theme, gathers the image paths and starts
 * ProcessImage, whose background thread runs createImages. For each consecutive pair of images,
 * createImages blends the two through a randomly chosen theme mask, writes every blended frame as
 * a JPEG and appends its path to the application's videoImages list, reporting progress to the
 * SOLRIZA_AlbumNew instance. Generation stops once the application's current theme differs from
 * the requested one or isBreak is set, and the progress dialog shown in onCreate is dismissed when
 * createImages returns.
 */
package com.solriza.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cytatia.photovideoeffectmakermagicvideo.R;
import com.cytatia.photovideoeffectmakermagicvideo.SOLRIZA_Utils;
import com.solriza.imagepick.SOLRIZA_AlbumNew;
import com.solriza.theme.SOLRIZA_FinalMaskBitmap3D;
import com.solriza.utils.SOLRIZA_MyApplication;
import com.solriza.utils.SOLRIZA_Urchin_Soft_ScalingUtilities;
import com.solriza.views.SOLRIZA_FinalMaskBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class SOLRIZA_Image_animation_Service extends IntentService {

	/**
	 * Cleared in onHandleIntent before each run, then written by createImages and again in
	 * onPostExecute.
	 */
	public static boolean isImageComplete = false;
	public static final String ACTION_CREATE_NEW_THEME_IMAGES = "ACTION_CREATE_NEW_THEME_IMAGES";

	public static final String ACTION_UPDATE_THEME_IMAGES = "ACTION_UPDATE_THEME_IMAGES";
	public static final String EXTRA_SELECTED_THEME = "selected_theme";
	public static final Object mLock = new Object();
	/**
	 * Theme named by the latest intent. isSameTheme calls equals on it, so the intent must carry
	 * EXTRA_SELECTED_THEME.
	 */
	public static String selectedTheme;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public SOLRIZA_Image_animation_Service() {
		this(SOLRIZA_Image_animation_Service.class.getName());
	}

	public SOLRIZA_Image_animation_Service(String name) {
		super(name);
	}

	/**
	 * Source image paths, in the order createImages pairs them; getFromSdcard replaces the list on
	 * each run.
	 */
	public static ArrayList<String> arrayList;

	/**
	 * Lists <external storage>/<app name>/<crop folder> and keeps every path containing .jpg
	 * anywhere, so a name such as a.jpg.tmp matches too. If the folder is not a directory the list
	 * stays empty. The order is whatever File.listFiles returns, which Java does not define.
	 */
	public void getFromSdcard() {
		String imagePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ getResources().getString(R.string.app_name)
				+ "/"
				+ getString(R.string.crop_folder);

		File file = new File(imagePath);
		arrayList = new ArrayList<String>();
		if (file.isDirectory()) {
			File[] listFile = file.listFiles();
			for (int i = 0; i < listFile.length; i++) {

				if (listFile[i].getAbsolutePath().contains(".jpg")) {
					arrayList.add(listFile[i].getAbsolutePath());
				}
			}
		}
	}

	SOLRIZA_MyApplication application;
	DisplayMetrics displayMetrics;

	@Override
	public void onCreate() {
		super.onCreate();
		// Caches the shared application and the SOLRIZA_AlbumNew instance, which may be null; each
		// later activity call checks for that.
		application = SOLRIZA_MyApplication.getInstance();
		displayMetrics = getResources().getDisplayMetrics();
		activity = SOLRIZA_AlbumNew.instance;
		if(activity!=null)
		activity.showPD();
	}

	private Notification.Builder mBuilder;
	private NotificationManager mNotifyManager;

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new Notification.Builder(this);
		mBuilder.setContentTitle("Preparing Video")
				.setContentText("Making in progress")
				.setSmallIcon(R.mipmap.ic_launcher);

		selectedTheme = intent.getStringExtra(EXTRA_SELECTED_THEME);
		// getFromSdcard then assigns a new list, so the frames always come from the folder
		// contents rather than this list.
		arrayList = SOLRIZA_Utils.arrayList;
		getFromSdcard();

		application.initArray();
		isImageComplete = false;
		// onHandleIntent returns right after execute, so the frame work continues on the AsyncTask
		// thread.
		new ProcessImage().execute();

	}

	/**
	 * Builds IMG_VIDEO - 1 transitions, each pairing counterIndex with counterIndex + 1, so at
	 * least two images are needed. It stops early when the theme changes or isBreak is set. Any
	 * exception, such as an image that fails to decode or fewer than two images, ends the loop and
	 * leaves the run marked incomplete.
	 */
	private void createImages() {
		// f_bitmap holds the outgoing image of the current pair and s_bitmap the incoming one.
		// fileIndex keeps counting across pairs, so each frame file gets its own name.
		Bitmap f_bitmap = null, s_bitmap = null;

		totalImages = arrayList.size();
		int counterIndex = 0;
		int fileIndex = 0;

		try {

			for (int i = 0; i < SOLRIZA_MyApplication.IMG_VIDEO - 1
					&& isSameTheme() && !SOLRIZA_MyApplication.isBreak; i++) {
				// Wraps back to the first pair once no image follows counterIndex; e.g. with 3
				// images the pairs run (0,1), (1,2), (0,1) and so on until IMG_VIDEO - 1 passes
				// are done.
				if (counterIndex > (arrayList.size() - 2)) {
					Log.e("get", ":) :) :) :) :)");
					counterIndex = 0;
				}
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ getResources().getString(R.string.app_name)
						+ "/img_temp12");

				// At the start of the list the first image is always decoded again. Otherwise the
				// previous pair's s_bitmap is reused and decoded only if it is null or recycled.
				if (counterIndex == 0) {

					Bitmap bitmap1 = SOLRIZA_Urchin_Soft_ScalingUtilities
							.checkBitmap(arrayList.get(counterIndex),
									application);

					Bitmap bitmap2 = SOLRIZA_Urchin_Soft_ScalingUtilities
							.scaleCenterCrop(bitmap1,
									SOLRIZA_MyApplication.VIDEO_WIDTH,
									SOLRIZA_MyApplication.VIDEO_HEIGHT);

					f_bitmap = SOLRIZA_Urchin_Soft_ScalingUtilities
							.ConvertSameSize(bitmap1, bitmap2,
									SOLRIZA_MyApplication.VIDEO_WIDTH,
									SOLRIZA_MyApplication.VIDEO_HEIGHT, 1, 0);
					// Both intermediates are recycled only after ConvertSameSize has produced
					// f_bitmap from them.
					bitmap2.recycle();
					bitmap1.recycle();
					System.gc();

				} else {
					if (f_bitmap == null || f_bitmap.isRecycled()) {
						Bitmap bitmap1 = SOLRIZA_Urchin_Soft_ScalingUtilities
								.checkBitmap(arrayList.get(counterIndex),
										application);
						Bitmap bitmap2 = SOLRIZA_Urchin_Soft_ScalingUtilities
								.scaleCenterCrop(bitmap1,
										SOLRIZA_MyApplication.VIDEO_WIDTH,
										SOLRIZA_MyApplication.VIDEO_HEIGHT);

						f_bitmap = SOLRIZA_Urchin_Soft_ScalingUtilities
								.ConvertSameSize(bitmap1, bitmap2,
										SOLRIZA_MyApplication.VIDEO_WIDTH,
										SOLRIZA_MyApplication.VIDEO_HEIGHT, 1,
										0);
						bitmap2.recycle();
						bitmap1.recycle();
						System.gc();
					}
				}

				// The incoming image is always counterIndex + 1, which the wrap check keeps in
				// range when there are at least two paths.
				Bitmap bitmap3 = SOLRIZA_Urchin_Soft_ScalingUtilities
						.checkBitmap(arrayList.get(counterIndex + 1),
								application);

				Bitmap bitmap4 = SOLRIZA_Urchin_Soft_ScalingUtilities
						.scaleCenterCrop(bitmap3,
								SOLRIZA_MyApplication.VIDEO_WIDTH,
								SOLRIZA_MyApplication.VIDEO_HEIGHT);
				s_bitmap = SOLRIZA_Urchin_Soft_ScalingUtilities
						.ConvertSameSize(bitmap3, bitmap4,
								SOLRIZA_MyApplication.VIDEO_WIDTH,
								SOLRIZA_MyApplication.VIDEO_HEIGHT, 1, 0);
				bitmap4.recycle();
				bitmap3.recycle();
				System.gc();

				SOLRIZA_FinalMaskBitmap3D
						.reintRect();

				// Redraws once if the pick matches the previous pair's effect, so repeats become
				// rarer but can still happen; with a single effect r is always 0.
				int r = new Random().nextInt(application.selectedTheme
						.getTheme().size());

				if (lastRandom == r) {
					r = new Random().nextInt(application.selectedTheme
							.getTheme().size());
				}
				lastRandom = r;

				SOLRIZA_FinalMaskBitmap.EFFECT effect = application
						.selectedTheme.getTheme().get(r);

				for (int j = 0; j < SOLRIZA_FinalMaskBitmap3D.ANIMATED_FRAME
						&& isSameTheme() && !SOLRIZA_MyApplication.isBreak; j++) {

					// DST_OUT removes the outgoing image wherever the mask for frame j is opaque
					// and keeps it where the mask is transparent.
					Bitmap clipMap = Bitmap.createBitmap(720, 1280,
							Bitmap.Config.ARGB_8888);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_OUT));

					Canvas canvasClip = new Canvas(clipMap);
					canvasClip.drawBitmap(f_bitmap, 0, 0, null);
					Bitmap maskBitmap = effect.getMask(720, 1280, j);

					canvasClip.drawBitmap(maskBitmap, 0, 0, paint);

					Bitmap outputBitmap = Bitmap.createBitmap(720, 1280,
							Bitmap.Config.ARGB_8888);
					// The incoming image is drawn first and the clipped outgoing image over it, so
					// the incoming one shows through the removed areas.
					Canvas canvas = new Canvas(outputBitmap);
					canvas.drawBitmap(s_bitmap, 0, 0, null);
					canvas.drawBitmap(clipMap, 0, 0, new Paint());

					if (isSameTheme()) {
						// Names run myPic00.jpg, myPic01.jpg and so on; %02d only pads, so index
						// 100 gives myPic100.jpg.
						File file1 = new File(file, String.format(
								"myPic%02d.jpg", fileIndex++));
						try {
							if (file1.exists())
								file1.delete();
							FileOutputStream out = new FileOutputStream(file1);
							outputBitmap
									.compress(Bitmap.CompressFormat.JPEG, 100,
											out);
							out.close();
							System.gc();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						boolean isEdited = false;

						// Block while the user edits; take the position to restart from
						while (application.isEditModeEnable) {

							if (application.min_pos != Integer.MAX_VALUE) {
								counterIndex = application.min_pos;
								isEdited = true;
							}

						}

						// After an edit, keeps only the first counterIndex * 30 paths, the same 30
						// per pair that calculateProgress assumes; e.g. min_pos 2 keeps at most
						// 60. Resetting min_pos to Integer.MAX_VALUE marks that no edit is
						// pending.
						if (isEdited) {

							ArrayList<String> list = new ArrayList<String>();

							list.addAll(application.videoImages);
							application.videoImages.clear();
							int size = Math.min(list.size(), Math.max(0, counterIndex)
									* 30);
							for (int m = 0; m < size; m++) {
								application.videoImages.add(list.get(m));
							}
							application.min_pos = Integer.MAX_VALUE;
						}

						// A frame counts only while the theme is unchanged and isBreak is clear;
						// otherwise the frame loop ends, and the outer loop's checks then end it
						// too.
						if (isSameTheme() && !SOLRIZA_MyApplication.isBreak)
							application.videoImages
									.add(file1.getAbsolutePath());
						else
							break;

						// The last frame of each transition is added eight more times, so the
						// finished image holds before the next pair starts.
						if (j == SOLRIZA_FinalMaskBitmap3D.ANIMATED_FRAME - 1) {

							for (int k1 = 0; k1 < 8 && isSameTheme()
									&& !SOLRIZA_MyApplication.isBreak; k1++) {
								application.videoImages
										.add(file1.getAbsolutePath());
							}
						}

						calculateProgress(i, j);
						if (fileIndex == SOLRIZA_FinalMaskBitmap3D.ANIMATED_FRAME) {
							break;
						}
					}
				}
				check = true;
				counterIndex++;
				// The incoming image becomes the next pair's outgoing one, so it is not decoded
				// again.
				f_bitmap = s_bitmap;
			}
			// Set whenever the loop exits without an exception, whether it ran all IMG_VIDEO - 1
			// passes or stopped on a theme change or isBreak.
			isImageComplete = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after a normal finish or an exception caught above, so the dialog is dismissed
		// in both cases if the activity is set.
		stopSelf();
		isSameTheme();
		if(activity!=null)
		activity.destroyPD();
	}

	/**
	 * Queries the MediaStore DATA column for the Uri and returns the first row's value, or null
	 * when the query finds no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		String result = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			result = cursor.getString(columnIndex);
		}
		cursor.close();
		return result;
	}

	boolean check = false;
	SOLRIZA_AlbumNew activity;
	int lastRandom = 0;

	/**
	 * Runs createImages on the AsyncTask's background thread; onPostExecute then stores its result
	 * and stops the service.
	 */
	class ProcessImage extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Returns whether createImages made every frame.
			createImages();
			return isImageComplete;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			isImageComplete = result;

			stopSelf();
			isSameTheme();
		}
	}

	/**
	 * Once the application's current theme changes, every loop condition in createImages that
	 * calls this fails, which ends generation.
	 */
	private boolean isSameTheme() {
		return selectedTheme.equals(application.getCurrentTheme());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	int totalImages;

	/**
	 * Progress is the share of collected paths out of (IMG_VIDEO - 1) * 30; e.g. with IMG_VIDEO 11
	 * the target is 300, so 150 paths give 50. Values above 96 are shown as 100, so 291 of 300
	 * gives 97 and displays as 100.
	 */
	private void calculateProgress(int count, int mi) {
		int total = application.videoImages.size();
		int allImage = (SOLRIZA_MyApplication.IMG_VIDEO - 1)
				* 30;
		int progress = (int) (total * 100.0f / allImage);
		if (activity != null) {

			if (progress > 96)
				progress = 100;
			activity.updateProcess(progress);

		}
	}

}
