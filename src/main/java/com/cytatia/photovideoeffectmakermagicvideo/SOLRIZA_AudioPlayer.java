/*
 * Plays one audio file, named by the "path" intent extra, as soon as the screen opens. A single
 * button toggles between pause and resume. Done stores that path in the process-wide
 * SOLRIZA_Utils.audio_path, opens the album picker and finishes this screen. The player is created
 * and prepared in onCreate and released in onDestroy. isPlay tracks whether it is playing and
 * decides both the icon and what the next tap does.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solriza.imagepick.SOLRIZA_AlbumNew;

/**
 * Music screen: plays the song passed as the "path" extra; done keeps it as the video's sound and
 * opens the album.
 */
public class SOLRIZA_AudioPlayer extends Activity {

    /**
     * Prepared synchronously in onCreate and released only in onDestroy.
     */
    MediaPlayer mediaPlayer;
    ImageView play, done, back;
    TextView title;
    String path;
    /**
     * Stays false if setDataSource or prepare throws, so the button then starts out showing the
     * play icon.
     */
    boolean isPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_audio_player);
        // Keeps the display on for as long as this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        path = getIntent().getStringExtra("path");
        title = (TextView) findViewById(R.id.title);
        // Shows only the part after the last '/', e.g. "/sdcard/Music/song.mp3" gives "song.mp3";
        // with no '/' lastIndexOf is -1 and the whole path shows.
        title.setText(path.substring(path.lastIndexOf('/') + 1));

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // The blocking prepare lets start run right after it.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlay = true;
        } catch (Exception e) {
            Log.e("AudioPlayer", "" + e);
        }

        play = (ImageView) findViewById(R.id.play);
        // The icon shows the action a tap will take: pause while playing, play while stopped.
        play.setImageResource(isPlay ? R.drawable.pause : R.drawable.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlay) {
                    mediaPlayer.pause();
                    play.setImageResource(R.drawable.play);
                } else {
                    mediaPlayer.start();
                    play.setImageResource(R.drawable.pause);
                }
                // Flipped after either branch, so the next tap does the opposite.
                isPlay = !isPlay;
            }
        });

        done = (ImageView) findViewById(R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later screens read the chosen sound from this static field.
                SOLRIZA_Utils.audio_path = path;
                startActivity(new Intent(SOLRIZA_AudioPlayer.this, SOLRIZA_AlbumNew.class));
                // Finishing leads to onDestroy, which releases the player and stops the music.
                finish();
            }
        });

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
