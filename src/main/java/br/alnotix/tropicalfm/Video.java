/*
 * Plays a live HLS stream in the PlayerView of activity_video, taking the playlist address from
 * the "url_hls" extra of the starting intent. onCreate builds the ExoPlayer, attaches it to the
 * view, prepares it and starts it. onDestroy releases it.
 */
package br.alnotix.tropicalfm;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class Video extends AppCompatActivity {

    public SimpleExoPlayer mPlayer;
    public PlayerView mPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mPlayerView = (PlayerView) findViewById(R.id.player);

        //TOCA O VIDEO AO VIVO
        mPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector()).build();
        mPlayerView.setPlayer(mPlayer);

        // Supplies the HTTP fetches for both the playlist and its segments. The user agent is
        // built from the name "player" and the app's version.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(Video.this, Util.getUserAgent(Video.this, "player"));
        HlsMediaSource mVideoSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(getIntent().getStringExtra("url_hls")));
        mPlayer.prepare(mVideoSource);
        // Playback starts as soon as enough is buffered; LinksTest waits for STATE_READY to see
        // this.
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayer.release();
        // Set to null after release, and LinksTest checks this once the activity is destroyed.
        mPlayer = null;
    }
}
