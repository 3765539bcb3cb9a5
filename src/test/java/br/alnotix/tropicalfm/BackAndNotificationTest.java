/*
 * Robolectric tests of leaving the player: a double back press, the reset of the back-press window
 * by poll ticks, and the intents behind the notification. play() launches Player on the default
 * station data and starts audio. The @After hook releases whatever player a test left, so its poll
 * does not keep running.
 */
package br.alnotix.tropicalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackAndNotificationTest {

    Player player;

    /**
     * launchWith waits until Player has the station URLs before the click, so the click starts
     * playback; a click made before the data arrives only fetches again.
     */
    void play() throws Exception {
        player = Host.launchWith(Host.defaults());
        player.PlayStopBT.performClick();
    }

    @After
    public void stopPolling() {
        // The notification-activity test never sets player, and Host.stop returns at once on null.
        Host.stop(player);
    }

    @Test
    public void backPressedTwiceReleasesThePlayerAndFinishes() throws Exception {
        play();

        // The first press only shows the toast, and the player keeps playing.
        player.onBackPressed();
        assertEquals("Pressione voltar novamente para sair...", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        assertNotNull(player.mPlayer);
        player.onBackPressed();
        assertNull(player.mPlayer);
        assertTrue(player.isFinishing());
    }

    @Test
    public void fivePollTicksMakeTheNextPressAFirstOneAgain() throws Exception {
        // Launches without waiting for data or playback, because only the back-press counter is
        // exercised.
        Host.station(Host.defaults());
        player = Host.launch();
        player.onBackPressed();

        // Task is an inner class of Player, so it is created through the instance; calling run by
        // hand performs poll ticks without waiting for the timer.
        Player.Task tick = player.new Task();
        for (int i = 0; i < 4; i++) tick.run();
        // After four ticks the counter still holds the first press, so the window lasts four ticks
        // and the fifth tick clears it.
        assertEquals(1, player.exitapp);
        tick.run();
        player.onBackPressed();
        assertFalse(player.isFinishing());
    }

    @Test
    public void tappingTheNotificationBringsBackTheRunningPlayer() throws Exception {
        play();

        Intent tap = shadowOf(Host.notification(player).contentIntent).getSavedIntent();
        assertEquals(Player.class.getName(), tap.getComponent().getClassName());
        // Masks off other flags, so only these two are required to be set.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, tap.getFlags() & flags);
    }

    @Test
    public void notificationActivityStartsSplashInANewTaskOnlyAsTheTaskRoot() {
        // Robolectric's activity is a task root by default, so this case starts Splash in a new
        // task and finishes.
        Player.NotificationActivity root = Robolectric.buildActivity(Player.NotificationActivity.class).create().get();
        Intent start = shadowOf(root).getNextStartedActivity();
        assertEquals(Splash.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(root.isFinishing());

        ActivityController<Player.NotificationActivity> above = Robolectric.buildActivity(Player.NotificationActivity.class);
        // Not the task root: the activity must start nothing and only finish.
        shadowOf(above.get()).setIsTaskRoot(false);
        Player.NotificationActivity closed = above.create().get();
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertTrue(closed.isFinishing());
    }
}
