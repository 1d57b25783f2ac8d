/*
 * Tests the sound page reached through LauncherFlow.soundPage. It covers looping playback with a
 * play/pause toggle, a sleep timer chosen from a list or from a custom hours-and-minutes picker,
 * the volume bar tied to the music stream, and the back dialog that finishes the page and releases
 * the player. The player is the static MainActivity.mp. The timer ticks on real time, so awaitTick
 * sleeps for real and idles the main looper between checks. The teardown destroys any page a test
 * has left alive.
 */
package apps.infinite.looncallsound;

import static apps.infinite.looncallsound.LauncherFlow.click;
import static apps.infinite.looncallsound.LauncherFlow.idleFor;
import static apps.infinite.looncallsound.LauncherFlow.latestDialog;
import static apps.infinite.looncallsound.LauncherFlow.soundPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity page;

    @Before
    public void openTheSoundPageFromTheLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers 60-second media info for the raw sound's resource URI, so that
        // ShadowMediaPlayer can prepare and play that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://" + context.getPackageName() + "/" + R.raw.sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = soundPage();
        page = controller.get();
    }

    @After
    public void destroyTheCountdownThread() {
        // backAsksThenLeavesAndTheSoundIsReleased destroys the page itself, so it is not destroyed
        // a second time here.
        if (!page.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private int image(int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String timerText() {
        return page.timertext.getText().toString();
    }

    /** Waits the real second for the countdown thread's next tick, and runs it. */
    private void awaitTick() throws InterruptedException {
        // endAt changes on each tick, so a changed value marks that a tick has run.
        int before = page.endAt;
        // Polls up to 150 × 20 ms, three seconds in all, which leaves room for a one-second tick.
        // Idling the main looper each round runs what the tick posted. If no tick comes, the loop
        // ends silently and the next assertion fails.
        for (int i = 0; i < 150 && page.endAt == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void chooseDuration(int which) {
        click(page.findViewById(R.id.timer));
        ListView durations = latestDialog().getListView();
        // An item click by position. As used here, 0 cancels the timer, 1 opens the custom picker,
        // 3 gives 00:05:00 and 7 gives 01:00:00.
        durations.performItemClick(null, which, which);
    }

    @Test
    public void playLoopsTheSoundFromTheTopAndPauses() {
        click(page.findViewById(R.id.play));
        assertTrue(MainActivity.mp.isPlaying());
        assertTrue(MainActivity.mp.isLooping());
        assertEquals(R.drawable.pause, image(R.id.play));
        // Two seconds of looper time advance the player, so the pause leaves a position past zero.
        idleFor(2000);

        click(page.findViewById(R.id.play));
        assertFalse(MainActivity.mp.isPlaying());
        assertEquals(R.drawable.play, image(R.id.play));
        assertTrue(MainActivity.mp.getCurrentPosition() > 0);

        // Resuming restarts at position 0 instead of where it paused.
        click(page.findViewById(R.id.play));
        assertTrue(MainActivity.mp.isPlaying());
        assertEquals(0, MainActivity.mp.getCurrentPosition());
    }

    @Test
    public void presetTimerCountsDownStopsAtZeroAndCancels() throws InterruptedException {
        // Starts right after a tick, so the first tick after the duration is chosen shows exactly
        // one second gone.
        awaitTick();
        chooseDuration(3);
        assertTrue(MainActivity.mp.isPlaying());
        assertEquals(R.drawable.timer2, image(R.id.timer));
        assertEquals("00:05:00", timerText());
        assertEquals(View.VISIBLE, page.timertext.getVisibility());
        awaitTick();
        assertEquals("00:04:59", timerText());

        chooseDuration(0);
        assertEquals(View.INVISIBLE, page.timertext.getVisibility());
        assertEquals(R.drawable.timer1, image(R.id.timer));

        chooseDuration(2);
        // Setting endAt to 1000 lets the next tick reach the end without waiting out the chosen
        // duration. The end must stop playback, restore the play and timer icons and hide the
        // text.
        page.endAt = 1000;
        awaitTick();
        assertFalse(MainActivity.mp.isPlaying());
        assertEquals(R.drawable.play, image(R.id.play));
        assertEquals(R.drawable.timer1, image(R.id.timer));
        assertEquals(View.INVISIBLE, page.timertext.getVisibility());
    }

    @Test
    public void countdownBorrowsFromTheHours() throws InterruptedException {
        awaitTick();
        chooseDuration(7);
        // Going from 01:00:00 to 00:59:59 checks that one second taken from a whole hour rolls the
        // minutes and seconds to 59.
        assertEquals("01:00:00", timerText());
        awaitTick();
        assertEquals("00:59:59", timerText());
    }

    @Test
    public void customDurationSetsTheTimerAndCanBeCancelledAndReopened() throws InterruptedException {
        chooseDuration(1);
        AlertDialog picker = latestDialog();
        // The picker's values are set through the page's hours and minutes fields; 1 and 30 become
        // 01:30:00 once OK is clicked.
        page.hours.setValue(1);
        page.minutes.setValue(30);
        awaitTick();
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("01:30:00", timerText());
        assertTrue(MainActivity.mp.isPlaying());
        assertEquals(R.drawable.timer2, image(R.id.timer));

        awaitTick();
        // After one tick the text reads 01:29:59, and reopening the picker must not reset it.
        chooseDuration(1);
        assertEquals("01:29:59", timerText());
        // NO dismisses the picker and cancel dismisses it as well. After each, reopening must show
        // a dialog, and the last one is checked to be a new instance rather than the first picker.
        click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(latestDialog().isShowing());
        chooseDuration(1);
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        chooseDuration(1);
        assertNotSame(picker, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void volumeBarFollowsAndSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = page.findViewById(R.id.volbar);
        // The bar's max and progress are expected to come from AudioManager's STREAM_MUSIC.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());

        // Picks 3 unless the bar is already at 3, so the progress always changes and the listener
        // must write it to the stream.
        volume.setProgress(volume.getProgress() == 3 ? 4 : 3);
        assertEquals(volume.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backAsksThenLeavesAndTheSoundIsReleased() {
        click(page.findViewById(R.id.play));
        page.onBackPressed();
        AlertDialog back = latestDialog();
        // The trailing newline is part of the message text the dialog shows.
        assertEquals("Go back to main menu (sound play will stop)?\n",
                ((TextView) back.findViewById(android.R.id.message)).getText().toString());

        click(back.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(page.isFinishing());
        // InterstitialAd counts as loaded once loadAd runs, and show() clears that and calls
        // onAdClosed at once. Not loaded here therefore means show() was called on the way out.
        assertFalse(page.mInterstitialAd.isLoaded());

        controller.pause().stop().destroy();
        // END is the state after release(), so destroying the page must release the static player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MainActivity.mp).getState());
    }
}
