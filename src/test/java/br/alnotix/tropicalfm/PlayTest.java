/*
 * Tests radio playback in Player: starting, a refused stream and its retry, stopping, song polling
 * into the views and the notification, artwork, and volume. untilReady() waits for the ExoPlayer
 * to be ready and for the button to be back. Host.station rewrites the data that the API serves,
 * so a test can change it mid-run and force a poll with AtualizaInfos.run().
 */
package br.alnotix.tropicalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    Player player;

    /** Launches the app on this station data and presses play once the data came. */
    void play(String data) throws Exception {
        player = Host.launchWith(data);
        player.PlayStopBT.performClick();
    }

    void untilReady() throws InterruptedException {
        // Both are awaited: the player state and the return of the button from the loading state.
        Host.until(() -> player.mPlayer.getPlaybackState() == ExoPlayer.STATE_READY && player.PlayStopBT.getVisibility() == View.VISIBLE);
    }

    @After
    public void stopPolling() {
        // ReleasePlayer ends the player and its poll; Player itself is never destroyed, so without
        // this the poll would keep running.
        Host.stop(player);
    }

    @Test
    public void playReachesReadyShowsStopAndPostsTheNotification() throws Exception {
        play(Host.defaults());

        // Right after the click, the loader replaces the button and the volume starts at 0.8.
        assertEquals(View.VISIBLE, player.LoaderPlayer.getVisibility());
        assertEquals(View.GONE, player.PlayStopBT.getVisibility());
        assertEquals(0.8f, player.mPlayer.getVolume(), 0.001f);
        // The notification is posted at once with the station name, before any song is known.
        assertEquals("TOCANDO - RÁDIO EXEMPLO", Host.notification(player).tickerText.toString());
        assertEquals("RÁDIO EXEMPLO\nA SUA RÁDIO AO VIVO", Host.notificationText(player));
        untilReady();
        assertEquals(R.drawable.btn_stop, Host.background(player.PlayStopBT));
        assertEquals(View.GONE, player.LoaderPlayer.getVisibility());
    }

    @Test
    public void aStreamTheServerRefusesBringsPlayBackAndOneTapRetries() throws Exception {
        // This url overrides the default with a path the server answers with 404, so playback
        // fails.
        play(Host.defaults() + "1234.url=http://127.0.0.1:8000/nada\n");

        // On failure the player releases itself, and the button returns as play without the
        // loader.
        Host.until(() -> player.mPlayer == null);
        assertEquals(View.VISIBLE, player.PlayStopBT.getVisibility());
        assertEquals(R.drawable.btn_play, Host.background(player.PlayStopBT));
        assertEquals(View.GONE, player.LoaderPlayer.getVisibility());
        player.VolumeMute.performClick();
        Host.press(player, "+");
        player.PlayStopBT.performClick();
        // Volume taps between the failure and the retry do not stop the next click from building a
        // new player.
        assertNotNull(player.mPlayer);
    }

    @Test
    public void stopReleasesAndANewStartPostsTheSongAgain() throws Exception {
        play(Host.defaults());
        untilReady();
        // The song reaches the notification only after a poll once playback is ready, shown in
        // upper case.
        Host.until(() -> "ARTISTA EXEMPLO\nCANÇÃO DE TESTE".equals(Host.notificationText(player)));

        // Stop releases the player, puts the station defaults back in the views and removes the
        // notification.
        player.PlayStopBT.performClick();
        assertNull(player.mPlayer);
        assertEquals(R.drawable.btn_play, Host.background(player.PlayStopBT));
        assertEquals("RÁDIO EXEMPLO", player.TXTArtista.getText().toString());
        assertEquals("A SUA RÁDIO AO VIVO", player.TXTMusica.getText().toString());
        assertNull(Host.notification(player));

        player.PlayStopBT.performClick();
        assertNotNull(player.mPlayer);
        // After a restart the same song is posted again, even though it did not change.
        Host.until(() -> "ARTISTA EXEMPLO\nCANÇÃO DE TESTE".equals(Host.notificationText(player)));
    }

    @Test
    public void eachPollShowsTheSongAndRebuildsTheNotificationOnlyWhenItChanges() throws Exception {
        play(Host.defaults());
        Host.until(() -> "Artista Exemplo".equals(player.TXTArtista.getText().toString()));
        assertEquals("Canção de Teste", player.TXTMusica.getText().toString());

        // A title longer than the notification's limit is used to check the cut.
        Host.station(Host.defaults() + "1234.musica=Uma Canção Bem Mais Longa Que o Limite\n");
        player.AtualizaInfos.run();
        Host.until(() -> "Uma Canção Bem Mais Longa Que o Limite".equals(player.TXTMusica.getText().toString()));
        // The views get the full title, while the notification keeps 25 characters: "Uma Canção
        // Bem Mais Longa" is 25 characters, upper-cased.
        assertEquals("ARTISTA EXEMPLO\nUMA CANÇÃO BEM MAIS LONGA", Host.notificationText(player));

        // A second poll with unchanged data keeps the same notification object; the extra second
        // lets that poll finish.
        Object rebuilt = player.mNotification;
        player.AtualizaInfos.run();
        Host.run(1000);
        assertSame(rebuilt, player.mNotification);
    }

    @Test
    public void emptyFieldsShowTheStationAndArtworkLoadsTheImageOrTheLogo() throws Exception {
        // Empty artist and song fall back to the station name and slogan in the data's casing; the
        // served image is 120 pixels wide.
        play(Host.defaults() + "1234.artista=\n1234.musica=\n");
        Host.until(() -> artworkWidth() == 120);
        assertEquals("Rádio Exemplo", player.TXTArtista.getText().toString());
        assertEquals("A sua rádio ao vivo", player.TXTMusica.getText().toString());

        // An "undefined" image makes the app show its logo, 96 pixels wide.
        Host.station(Host.defaults() + "1234.imagem=undefined\n");
        player.AtualizaInfos.run();
        Host.until(() -> artworkWidth() == 96);
    }

    int artworkWidth() {
        return ((BitmapDrawable) player.Live_Imagem.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void volumeControlsSetThePlayerOnlyWhilePlaying() throws Exception {
        play(Host.defaults());

        // Mute sets 0, and unmute restores the 0.8 the player had.
        player.VolumeMute.performClick();
        assertEquals(0f, player.mPlayer.getVolume(), 0.001f);
        assertEquals(R.drawable.btn_mute, Host.background(player.VolumeMute));
        player.VolumeMute.performClick();
        assertEquals(0.8f, player.mPlayer.getVolume(), 0.001f);
        assertEquals(R.drawable.btn_unmute, Host.background(player.VolumeMute));

        // Dragging the bar to 0 shows the mute icon, and unmuting from there gives 0.1.
        player.VolumeBarra.setProgress(0);
        assertEquals(R.drawable.btn_mute, Host.background(player.VolumeMute));
        player.VolumeMute.performClick();
        assertEquals(0.1f, player.mPlayer.getVolume(), 0.001f);

        // Twelve presses stop at the bar's maximum of 10, which is volume 1; the same number of
        // presses down stops at 0.
        for (int i = 0; i < 12; i++) Host.press(player, "+");
        assertEquals(10, player.VolumeBarra.getProgress());
        assertEquals(1f, player.mPlayer.getVolume(), 0.001f);
        for (int i = 0; i < 12; i++) Host.press(player, "-");
        assertEquals(0, player.VolumeBarra.getProgress());
        assertEquals(0f, player.mPlayer.getVolume(), 0.001f);

        // After stop, the bar no longer accepts changes: it stays at 4.
        player.VolumeBarra.setProgress(4);
        player.PlayStopBT.performClick();
        player.VolumeBarra.setProgress(9);
        assertEquals(4, player.VolumeBarra.getProgress());
    }

    @Test
    public void aClickBeforeTheDataCameFetchesAgain() throws Exception {
        // The first fetch fails, because the requested station is missing from the data.
        Host.station(Host.defaults().replace("1234.", "9999."));
        player = Host.launch();
        Host.untilToast("Erro ao obter dados!");

        Host.station(Host.defaults());
        // A click before the data arrived only shows the loading toast, builds no player and
        // fetches again, this time with the restored data.
        player.PlayStopBT.performClick();
        assertEquals("Carregando dados...", ShadowToast.getTextOfLatestToast());
        assertNull(player.mPlayer);
        Host.until(() -> player.URL_PLAYER != null);
    }
}
