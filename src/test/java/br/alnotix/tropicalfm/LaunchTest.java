/*
 * Tests the start-up path: Splash opening Player, the fetch of the station data, and its two
 * failures, no network and an unknown station. Host.station writes the data that the local API
 * serves. Host.launch plays through Splash's two-second delay before building Player from the
 * intent Splash started.
 */
package br.alnotix.tropicalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensPlayerWithTheStationsData() throws Exception {
        Host.station(Host.defaults());
        Player player = Host.launch();

        // Checked right after launch, before the fetch is awaited.
        assertEquals("RÁDIO EXEMPLO", player.TXTArtista.getText().toString());
        assertEquals("A SUA RÁDIO AO VIVO", player.TXTMusica.getText().toString());
        // The URLs arrive asynchronously, so the main looper runs until URL_PLAYER is set.
        Host.until(() -> player.URL_PLAYER != null);
        assertEquals("http://127.0.0.1:8000/radio", player.URL_PLAYER);
        assertEquals("https://www.example.com/", player.URL_SITE);
        assertEquals("https://www.facebook.com/example", player.URL_FACE);
        assertEquals("5511999990000", player.URL_WHATS);
        assertEquals("http://127.0.0.1:8000/live.m3u8", player.URL_HLS);
    }

    @Test
    public void offlineToastsAndFetchesNothing() throws Exception {
        Host.station(Host.defaults());
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        Player player = Host.launch();

        Host.untilToast("Erro de Rede!\nSem conexão com a internet...");
        // Half a second more gives any late fetch time to land, so the null check shows that
        // nothing was fetched.
        Host.run(500);
        assertNull(player.URL_PLAYER);
    }

    @Test
    public void stationMissingFromTheDataShowsAnErrorAndNoCrash() throws Exception {
        // Renaming every "1234." key to "9999." leaves the requested station without data, so the
        // API answers 404 with an empty array.
        Host.station(Host.defaults().replace("1234.", "9999."));
        Player player = Host.launch();

        Host.untilToast("Erro ao obter dados!");
        assertNull(player.URL_PLAYER);
        // The error must leave the activity open.
        assertFalse(player.isFinishing());
    }
}
