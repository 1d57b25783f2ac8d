package apps.infinite.looncallsound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Follows the app from its launcher, Intro, the way its activities start each other. */
final class LauncherFlow {
    private LauncherFlow() {
    }

    /**
     * Throws if nothing was started. The activity is built from that very intent, so its extras
     * pass on.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /**
     * Advances the main looper's clock, running everything posted to fall due within millis.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks, then runs what the click posted (an AlertDialog's buttons post their listener). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Intro, YES to the consent dialog if it asks, and the splash that Intro starts. */
    static Intertistial splash() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // No dialog means consent was settled already or its update failed, and Intro goes on by
        // itself.
        if (latestDialog() != null) {
            click(latestDialog().findViewById(R.id.btn_eu_consent_yes));
        }
        // Intro starts the splash half a second after consent is settled.
        idleFor(500);
        return next(intro, Intertistial.class).get();
    }

    /** The splash, its five seconds and a tap, as a user reaches the menu. */
    static ActivityController<MainMenu> mainMenu() {
        Intertistial splash = splash();
        // A tap leads on only after five seconds, as IntertistialTest checks at 4900 and 5000 ms.
        idleFor(5000);
        click(splash.introscreen);
        return next(splash, MainMenu.class);
    }

    static ActivityController<MainActivity> soundPage() {
        MainMenu menu = mainMenu().get();
        click(menu.findViewById(R.id.gotosoundpage));
        return next(menu, MainActivity.class);
    }
}
