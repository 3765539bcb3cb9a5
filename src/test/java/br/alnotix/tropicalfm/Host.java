package br.alnotix.tropicalfm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.squareup.picasso.PicassoProvider;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Player.class, next).setup().get();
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
}
