/*
 * Tests the launcher activity Intro and its consent dialog. On a first start the dialog asks; the
 * choice is stored as "npa?" in the "NPA" preferences, and a later start skips the dialog and goes
 * to the splash. A failed consent update moves on with non-personalized ads. Ad requests that
 * MainMenu and MainActivity build afterwards are read back through AdView's last request, and
 * their "npa" network extra must match the stored choice. The privacy-policy check is shared with
 * MainMenuTest.
 */
package apps.infinite.looncallsound;

import static apps.infinite.looncallsound.LauncherFlow.click;
import static apps.infinite.looncallsound.LauncherFlow.idleFor;
import static apps.infinite.looncallsound.LauncherFlow.latestDialog;
import static apps.infinite.looncallsound.LauncherFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The preferences where Intro and MainMenu are expected to keep the non-personalized flag
     * under "npa?".
     */
    private SharedPreferences npa() {
        return context.getSharedPreferences("NPA", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherStartsIntroWithItsThemeAndLayoutAndAsksForConsent() {
        // The launch intent the package manager resolves must name Intro, so the launcher entry
        // itself is checked.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Intro.class.getName(), launch.getComponent().getClassName());

        Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();

        assertNotNull(intro.getSupportActionBar());
        // Exactly one child under the content frame means a single layout was set.
        assertEquals(1, ((ViewGroup) intro.findViewById(android.R.id.content)).getChildCount());
        // With empty consent preferences, ConsentInformation reports UNKNOWN and an EEA-or-unknown
        // location, the case in which the dialog is expected.
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.btn_eu_consent_yes));
    }

    /**
     * Chooses on the first start's consent dialog, then starts again: no dialog, straight on to the
     * splash, npa? kept as the choice said, and the menu's and the sound page's ad requests, banner
     * and native, carrying it as their npa extra.
     */
    private void chooseThenStartAgain(int button, boolean nonPersonalized, String npaExtra) {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        click(latestDialog().findViewById(button));

        // The default is the opposite of the expected value, so the check fails unless the click
        // really stored "npa?": for YES the expected value is false and the default is true.
        assertEquals(nonPersonalized, npa().getBoolean("npa?", !nonPersonalized));
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        // Intro waits half a second before starting the splash: after 400 ms nothing has started,
        // and the next 100 ms complete the 500.
        idleFor(400);
        assertNull(shadowOf(intro).getNextStartedActivity());
        idleFor(100);
        next(intro, Intertistial.class);
        assertTrue(intro.isFinishing());

        // Kept so that, after the second start, an unchanged latest dialog shows that no new
        // consent dialog appeared.
        Dialog consent = latestDialog();
        Intro later = Robolectric.buildActivity(Intro.class).setup().get();
        assertSame(consent, latestDialog());
        assertEquals(nonPersonalized, npa().getBoolean("npa?", !nonPersonalized));
        idleFor(500);
        next(later, Intertistial.class);
        // MainMenu and MainActivity are built directly, so the only thing they see is the stored
        // preference. AdView keeps the last request it was asked to load, and that request is what
        // npa reads.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(npaExtra, npa(menu.adView.getLastRequest()));
        ActivityController<MainActivity> soundPage = Robolectric.buildActivity(MainActivity.class).setup();
        // The sound page builds two requests, its adRequest field and the banner's, and both must
        // carry the same extra.
        assertEquals(npaExtra, npa(soundPage.get().adRequest));
        assertEquals(npaExtra, npa(soundPage.get().adView.getLastRequest()));
        soundPage.destroy();
    }

    /**
     * A request with no AdMobAdapter bundle makes getString fail on null. So even the personalized
     * case needs a bundle without an "npa" key to yield null.
     */
    private static String npa(AdRequest request) {
        return request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void yesKeepsPersonalizedAdsAndALaterStartGoesStraightOn() {
        // YES: "npa?" is false and the extras carry no "npa" string.
        chooseThenStartAgain(R.id.btn_eu_consent_yes, false, null);
    }

    @Test
    public void noKeepsNonPersonalizedAdsThroughALaterStartAndEveryAdRequest() {
        // NO: "npa?" is true and every request carries "npa" set to "1".
        chooseThenStartAgain(R.id.btn_eu_consent_no, true, "1");
    }

    @Test
    public void failedConsentUpdateInTheEeaGoesOnWithNonPersonalizedAds() {
        // With no active network, requestConsentInfoUpdate calls onFailedToUpdateConsentInfo. No
        // dialog appears, and Intro is expected to store true and still start the splash after 500
        // ms.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();

        assertNull(latestDialog());
        assertTrue(npa().getBoolean("npa?", false));
        idleFor(500);
        next(intro, Intertistial.class);
    }

    @Test
    public void learnMoreShowsThePrivacyPolicies() {
        Robolectric.buildActivity(Intro.class).setup();
        // Learn-more opens a second dialog, which becomes the latest one.
        click(latestDialog().findViewById(R.id.tv_eu_learn_more));

        assertPrivacyPolicy(latestDialog(), "http://appmaker.example/privacy-policy-general.html");
    }

    /** The "PRIVACY POLICY" dialog: the app's link, the partners text, then the ad provider's link. */
    static void assertPrivacyPolicy(AlertDialog dialog, String appPolicyUrl) {
        assertEquals("PRIVACY POLICY",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        // The custom panel is expected to hold a ScrollView wrapping a LinearLayout of three rows.
        LinearLayout links = (LinearLayout) ((ScrollView) custom.getChildAt(0)).getChildAt(0);
        assertEquals(3, links.getChildCount());
        assertEquals(appPolicyUrl, url((TextView) links.getChildAt(0)));
        assertEquals(dialog.getContext().getString(R.string.google_partners),
                ((TextView) links.getChildAt(1)).getText().toString());
        // "Google" and an https link match the single AdProvider that
        // ConsentInformation.getAdProviders returns.
        assertEquals("Google", ((TextView) links.getChildAt(2)).getText().toString());
        assertTrue(url((TextView) links.getChildAt(2)).startsWith("https://"));
    }

    private static String url(TextView link) {
        Spanned text = (Spanned) link.getText();
        // Takes the first URLSpan, so the row's text must be a Spanned with at least one link, or
        // the cast or the index fails.
        return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }
}
