/*
 * Tests MainMenu reached through LauncherFlow.mainMenu. It covers opening the sound page, sharing
 * the store link through a chooser, rate and more-apps with and without a market handler, and the
 * settings button, which asks for consent again inside the EEA and opens the privacy page outside
 * it. The exit dialog on back is tested too. Started activities are read from the shadow's queue,
 * and the consent location comes from ConsentInformation's preferences.
 */
package apps.infinite.looncallsound;

import static apps.infinite.looncallsound.LauncherFlow.click;
import static apps.infinite.looncallsound.LauncherFlow.latestDialog;
import static apps.infinite.looncallsound.LauncherFlow.mainMenu;
import static apps.infinite.looncallsound.LauncherFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private MainMenu menu;

    @Before
    public void reachTheMenuFromTheLauncher() {
        menu = mainMenu().get();
    }

    @Test
    public void goToSoundPageOpensTheSoundPage() {
        click(menu.findViewById(R.id.gotosoundpage));

        // Only the started class is checked, and the sound page is destroyed at once.
        next(menu, MainActivity.class).destroy();
    }

    @Test
    public void shareOffersTheStoreLinkThroughAChooser() {
        click(menu.findViewById(R.id.share));

        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The SEND intent sits inside the chooser under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("A Loon Call Sound App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is checked, so any lead-in before the store link can change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=apps.infinite.looncallsound"));
    }

    @Test
    public void rateAndMoreAppsRestartTheMenuWithNoMarketApp() {
        MainMenu current = menu;
        // With nothing resolving a market URI, each button is expected to finish the menu and
        // start a new MainMenu, and the loop carries on from that new instance.
        for (int button : new int[] {R.id.rate, R.id.morefreeapps}) {
            click(current.findViewById(button));

            assertTrue(current.isFinishing());
            current = next(current, MainMenu.class).get();
        }
    }

    @Test
    public void rateOpensTheMarketWhenSomethingHandlesIt() {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=apps.infinite.looncallsound"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Resolving the exact market intent sends rate down the branch that starts it, and the
        // menu stays open.
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(market, store);

        click(menu.findViewById(R.id.rate));

        assertEquals(market.getData(), shadowOf(menu).getNextStartedActivity().getData());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void settingsInTheEeaAsksForConsentAgainAndKeepsTheNewChoice() {
        ImageView settings = menu.findViewById(R.id.settings);
        assertEquals(R.drawable.settings, shadowOf(settings.getDrawable()).getCreatedFromResId());

        // The default EEA-or-unknown location gives the settings icon and the consent dialog.
        click(settings);
        click(latestDialog().findViewById(R.id.btn_eu_consent_no));

        // The default of false means only a stored true passes.
        assertTrue(menu.getSharedPreferences("NPA", Context.MODE_PRIVATE).getBoolean("npa?", false));
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        AlertDialog consent = latestDialog();
        // A fresh Intro with the choice stored must show no dialog, so the latest dialog stays the
        // one just answered.
        Robolectric.buildActivity(Intro.class).setup();
        assertSame(consent, latestDialog());
        assertTrue(menu.getSharedPreferences("NPA", Context.MODE_PRIVATE).getBoolean("npa?", false));
    }

    @Test
    public void settingsLearnMoreShowsThePrivacyPolicies() {
        click(menu.findViewById(R.id.settings));
        click(latestDialog().findViewById(R.id.tv_eu_learn_more));

        // The policy URL from the menu differs from Intro's, which is why the helper takes it as a
        // parameter.
        IntroTest.assertPrivacyPolicy(latestDialog(), "http://apps-maker.example/privacy-policy-general.html");
    }

    @Test
    public void settingsOutsideTheEeaOpensThePrivacyPolicyPage() {
        // Storing false before reaching the menu sends it down the outside-EEA branch: the
        // privacypolicy icon, and a VIEW intent for the policy page instead of a dialog.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setRequestLocationInEeaOrUnknown(false);
        // A new menu is reached because the one from setUp was built while the location was still
        // EEA-or-unknown.
        MainMenu menu = mainMenu().get();
        ImageView settings = menu.findViewById(R.id.settings);
        assertEquals(R.drawable.privacypolicy, shadowOf(settings.getDrawable()).getCreatedFromResId());

        click(settings);

        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://apps-maker.example/privacy-policy-general.html", page.getDataString());
    }

    @Test
    public void backAsksToExitAndYesGoesHome() {
        menu.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals("Exit Confirmation",
                ((TextView) exit.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // isShown also needs every parent to be visible, so the native ad view must sit inside the
        // showing dialog.
        assertTrue(exit.findViewById(R.id.nativeadView).isShown());

        click(exit.getButton(DialogInterface.BUTTON_POSITIVE));

        // YES starts a HOME intent and also finishes the menu.
        assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backCanBeAskedAgainAfterNoOrCancel() {
        menu.onBackPressed();
        AlertDialog first = latestDialog();
        click(first.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(first.isShowing());

        menu.onBackPressed();
        AlertDialog second = latestDialog();
        assertNotSame(first, second);
        // cancel() is how back or an outside touch dismisses a dialog. The looper is idled so its
        // listeners run before back is pressed again.
        second.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        menu.onBackPressed();
        assertTrue(latestDialog().isShowing());
        // Three presses with none confirmed leave the menu running.
        assertFalse(menu.isFinishing());
    }
}
