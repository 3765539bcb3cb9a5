/*
 * Tests the buttons that lead out of the player: live video, the station's link buttons and
 * sharing. Host.press clicks a view by its exact text. next() takes the latest intent that Player
 * started and returns null when there is none. The @After hook releases the player so its poll
 * stops between tests.
 */
package br.alnotix.tropicalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    Player player;

    /**
     * Each call consumes the intent it returns, so the intent of every press is read right after
     * that press.
     */
    Intent next() {
        return shadowOf(player).getNextStartedActivity();
    }

    @After
    public void stopPolling() {
        Host.stop(player);
    }

    @Test
    public void liveVideoStopsTheAudioAndPlaysTheStationsPlaylist() throws Exception {
        player = Host.launchWith(Host.defaults());
        // Audio must be playing first, so the test can show that the live button releases it.
        player.PlayStopBT.performClick();
        assertNotNull(player.mPlayer);

        Host.press(player, "Ao vivo");
        assertNull(player.mPlayer);
        Intent live = next();
        assertEquals(Video.class.getName(), live.getComponent().getClassName());
        // The extra carries URL_HLS, the playlist that the local stream server serves.
        assertEquals("http://127.0.0.1:8000/live.m3u8", live.getStringExtra("url_hls"));

        // Builds Video from that very intent to check that the playlist actually reaches
        // STATE_READY.
        ActivityController<Video> video = Robolectric.buildActivity(Video.class, live).setup();
        Host.until(() -> video.get().mPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
        // Driving the activity to onDestroy is what releases its player and sets the field to
        // null.
        video.pause().stop().destroy();
        assertNull(video.get().mPlayer);

        // Back in Player, the play button is visible again, and one tap builds a new player.
        assertEquals(View.VISIBLE, player.PlayStopBT.getVisibility());
        player.VolumeMute.performClick();
        player.PlayStopBT.performClick();
        assertNotNull(player.mPlayer);
    }

    @Test
    public void linksOpenTheStationsPagesAndShareLinksTheStore() throws Exception {
        player = Host.launchWith(Host.defaults());

        Host.press(player, "Site");
        Intent site = next();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.example.com/", site.getDataString());
        Host.press(player, "Facebook");
        assertEquals("https://www.facebook.com/example", next().getDataString());
        Host.press(player, "WhatsApp");
        // The WhatsApp number from the data goes into a wa.me link along with a fixed request
        // text.
        assertEquals("https://wa.me/5511999990000?text=Olá, Gostaria de pedir uma música...", next().getDataString());

        Host.press(player, "Compartilhar");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text names the station in the data's own casing and adds the store link for
        // the app's package.
        assertEquals("Baixe agora mesmo o app da rádio Rádio Exemplo e ouça ao vivo!\n"
                + "https://play.google.com/store/apps/details?id=br.alnotix.tropicalfm", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksTheStationLacksToastInstead() throws Exception {
        // A key added later overrides the one in the defaults, so these four fields become "null"
        // or "NULL"; both spellings must count as missing.
        player = Host.launchWith(Host.defaults() + "1234.site=null\n1234.face=NULL\n1234.whats=null\n1234.hls=null\n");

        for (String button : new String[] {"Site", "Facebook", "WhatsApp", "Ao vivo"}) Host.press(player, button);
        // None of the four presses may start an activity.
        assertNull(next());
        // One toast per press: Site and Facebook share the "no page" text, so there are three
        // distinct texts.
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Nenhuma página encontrada!"));
        assertTrue(ShadowToast.showedToast("Nenhum número cadastrado!"));
        assertTrue(ShadowToast.showedToast("Nenhum vídeo disponível no momento!"));
    }
}
