package br.alnotix.tropicalfm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the stand-ins of stubs/, their station data, and the steps Android takes as the app's host. */
class Host {

    static final Path DATA = Path.of("target/station.properties");
    static Process standIn;

    /** The station data that stubs/ ships; a key added at its end overrides the one above. */
    static String defaults() throws Exception {
        return Files.readString(Path.of("stubs/station.properties"));
    }

    /** Starts the stand-ins once; from now on they serve this station data. */
    static void station(String data) throws Exception {
        Files.writeString(DATA, data, StandardCharsets.UTF_8);
        if (standIn != null) return;
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        standIn = new ProcessBuilder(java, "stubs/StandIn.java", DATA.toString()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket stream = new Socket("127.0.0.1", 8000)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("the stand-ins did not start");
    }

    /** Starts the app from its launcher, as Android does, and returns the Player that Splash opens. */
    static Player launch() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A device decodes MP3: this stand-in decoder turns each MP3 frame of the stand-in
        // streams (mono, 22050 Hz, so 576 samples a frame) into as much silence.
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        ShadowMediaCodec.addDecoder("mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[1152]);
        }));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Player.class, next).setup().get();
    }

    /** Launches the app on this station data and waits until Player has it. */
    static Player launchWith(String data) throws Exception {
        station(data);
        Player player = launch();
        until(() -> player.URL_PLAYER != null);
        return player;
    }

    /** Ends what a test's Player left running: ReleasePlayer ends the player and its poll; Player itself is never destroyed. */
    static void stop(Player player) {
        if (player == null) return;
        player.ReleasePlayer();
    }

    /** Runs the main looper, the fake clock with it, until done; the player's own threads run meanwhile. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            run(10);
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    static void run(int millis) throws InterruptedException {
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    static void untilToast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the view that shows this text, as a tap does. */
    static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) view.performClick();
        }
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static Notification notification(Player player) {
        return shadowOf(player.getSystemService(NotificationManager.class)).getNotification(player.NOTIF_ID);
    }

    /** The two lines the notification shows under its title. */
    static String notificationText(Player player) {
        View shown = notification(player).contentView.apply(player.getApplicationContext(), null);
        return ((TextView) shown.findViewById(R.id.text)).getText().toString();
    }
}
