/*
 * Drives the splash that LauncherFlow.splash reaches on Robolectric's paused main looper: a tap
 * before five seconds have passed starts nothing, and a tap once the introstart image is showing
 * opens MainMenu and finishes the splash.
 */
package apps.infinite.looncallsound;

import static apps.infinite.looncallsound.LauncherFlow.click;
import static apps.infinite.looncallsound.LauncherFlow.idleFor;
import static apps.infinite.looncallsound.LauncherFlow.next;
import static apps.infinite.looncallsound.LauncherFlow.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntertistialTest {
    @Test
    public void tapsWaitFiveSecondsThenTheAdClosesOntoTheMainMenu() {
        Intertistial splash = splash();

        // 4900 ms is 100 ms short of the five-second wait, so the tap that follows must be
        // ignored.
        idleFor(4900);
        click(splash.introscreen);
        assertNull(shadowOf(splash).getNextStartedActivity());

        idleFor(100);
        assertEquals(R.drawable.introstart, shadowOf(splash.intro.getDrawable()).getCreatedFromResId());
        click(splash.introscreen);
        next(splash, MainMenu.class);
        assertTrue(splash.isFinishing());
    }
}
