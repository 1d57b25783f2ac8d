/*
 * Runs the app's home menu: five image buttons open the sound screen, share a store link, open the
 * store listing or a publisher search, and open privacy settings. onCreate wires their listeners,
 * reads a stored non-personalized-ads flag and uses it to build AdMob requests for a banner and
 * for a native ad view that is inflated but not attached. That native view is later placed inside
 * the exit dialog shown on back press. For requests judged in the EEA or of unknown location, the
 * settings button opens a consent dialog whose answer goes to the consent SDK and the same
 * preferences; elsewhere it opens a privacy policy page.
 */
package apps.infinite.looncallsound;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Owns two ad views: the banner mAdView from the layout and the native adView built in onCreate.
 * Both must be paused, resumed and destroyed along with the activity.
 */
public class MainMenu extends AppCompatActivity {

    /**
     * Native ad view found inside the inflated native_ad layout, not inside the activity's own
     * layout.
     */
    AdView adView;
    /**
     * Root of the inflated native_ad layout; it is reused as the body of every exit dialog, so it
     * must have no parent before each setView.
     */
    View view;
    LayoutInflater inflater;

    /**
     * Preferences file "NPA"; key "npa?" holds true when the user chose non-personalized ads, and
     * false by default.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate to build both ad requests; the consent buttons update it and the
     * stored value, but only requests built in a later onCreate see the change.
     */
    boolean mShowNonPersonalizedAdRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        ImageView gotoSoundPage = findViewById(R.id.gotosoundpage);
        ImageView share = findViewById(R.id.share);
        ImageView rate = findViewById(R.id.rate);
        ImageView moreFreeApps = findViewById(R.id.morefreeapps);
        final ImageView settings = findViewById(R.id.settings);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        boolean isRequestLocationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();

        // The icon matches what the settings button does below: a settings icon when the consent
        // dialog will open, a privacy policy icon when a web page will open.
        if (isRequestLocationInEeaOrUnknown) {
            settings.setImageResource(R.drawable.settings);
        }
        else {
            settings.setImageResource(R.drawable.privacypolicy);
        }

        gotoSoundPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenu.this, MainActivity.class));
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "A Loon Call Sound App");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Here is a loon call sound app for you to download! - https://play.google.com/store/apps/details?id=apps.infinite.looncallsound");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The market: scheme is opened by the store app, so the target is checked for a
                // handler first.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed activity can handle the store URI, the else branch finishes this
                // activity and starts it again with its current intent.
                if(getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0){
                    startActivity(goToMarket);
                } else {
                    Intent refreshIntent = getIntent();
                    finish();
                    startActivity(refreshIntent);
                }
            }
        });

        moreFreeApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same handler check and restart fallback as the rate button, applied to a
                // publisher search.
                Uri uri = Uri.parse("market://search?q=pub:Sample_Publisher");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                if(getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0){
                    startActivity(goToMarket);
                } else {
                    Intent refreshIntent = getIntent();
                    finish();
                    startActivity(refreshIntent);
                }
            }
        });

        // Must run before the settings listener and the consent buttons can fire, since they write
        // through editor.
        pref = getApplicationContext().getSharedPreferences("NPA", MODE_PRIVATE);
        mShowNonPersonalizedAdRequests = pref.getBoolean("npa?", false);

        editor = pref.edit();

        settings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(MainMenu.this);
                boolean isRequestLocationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();

                // Location is checked again at click time instead of reusing the value read in
                // onCreate.
                if (!isRequestLocationInEeaOrUnknown) {
                    Uri uri = Uri.parse("http://apps-maker.example/privacy-policy-general.html");
                    Intent website = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(website);
                }
                else {
                    // Passing false shows no CLOSE button, and the dialog is not cancelable, so
                    // only a yes or no answer dismisses it.
                    showMyConsentDialog(false);
                }
            }
        });

        // Passing npa=1 to AdMob requests non-personalized ads.
        Bundle extras = new Bundle();
        // With the flag false the bundle stays empty and personalized ads are requested.
        if (mShowNonPersonalizedAdRequests) {
            extras.putString("npa", "1");
        }

        // The banner uses the same extras bundle as the native ad request, so both follow the one
        // stored choice.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
            mAdView.loadAd(adRequest);

        inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the view stays detached until onBackPressed puts it in a
        // dialog.
        view = inflater.inflate(R.layout.native_ad, null);

        // Loading starts here so the native ad can already be filled when the exit dialog first
        // shows.
        adView = view.findViewById(R.id.nativeadView);
        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(request);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to quit loon call sound application?" + "\n");
        builder.setTitle("Exit Confirmation");
        // A view can belong to only one parent; the NO and cancel handlers detach it again so a
        // later back press can reuse it.
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        // Opens the home screen before finishing, so the exit shows the launcher.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        MainMenu.this.finish();
                    }
                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    // NO closes the dialog; removing the view from the container the dialog put it
                    // in keeps it free for the next builder.setView.
                    public void onClick(DialogInterface dialog,int id) {
                        ((ViewGroup)view.getParent()).removeView(view);
                    }
                });

        // Cancelable is true, so back or an outside tap cancel the dialog; this does the same
        // detach as NO.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /** EU Consent Dialog. */
    private AlertDialog mEuDialog;

    /** Displays the EU Consent Dialog. */
    public void showMyConsentDialog(boolean showCloseButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.eu_consent, null);

        // Not cancelable: back and outside taps cannot close it, only the buttons.
        builder.setView(layout).setCancelable(false);

        // If ShowCloseButton is true, add a CLOSE button to call cancel() when clicked.
        if (showCloseButton) {
            // A positive button with a null listener still closes the dialog when tapped.
            builder.setPositiveButton("CLOSE", null);
        }

        // Stored in a field so the button listeners can close it and onDestroy can cancel it if
        // still showing.
        mEuDialog = builder.create();
        mEuDialog.show();

        // These buttons come from the inflated layout, so their listeners can be set after show().
        Button yesButton = layout.findViewById(R.id.btn_eu_consent_yes);
        Button noButton = layout.findViewById(R.id.btn_eu_consent_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEuDialog.cancel();
                ConsentInformation consentInformation = ConsentInformation.getInstance(MainMenu.this);
                // Consent goes to the SDK and to the preferences file; the file is what onCreate
                // reads to build ad requests.
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                mShowNonPersonalizedAdRequests = false;
                // apply() writes in the background; the value is also kept in the field for the
                // rest of this activity's life.
                editor.putBoolean("npa?", mShowNonPersonalizedAdRequests);
                editor.apply();
                Toast.makeText(MainMenu.this, "Thank you!", Toast.LENGTH_SHORT).show();
            }
        });

        // Mirror of the yes handler: NON_PERSONALIZED status and a stored flag of true.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEuDialog.cancel();
                ConsentInformation consentInformation = ConsentInformation.getInstance(MainMenu.this);
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                mShowNonPersonalizedAdRequests = true;
                editor.putBoolean("npa?", mShowNonPersonalizedAdRequests);
                editor.apply();
                Toast.makeText(MainMenu.this, "Thank you!", Toast.LENGTH_SHORT).show();
            }
        });

        // Learn more opens a second dialog on top; the consent dialog stays open underneath.
        TextView learnMore = layout.findViewById(R.id.tv_eu_learn_more);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                euMoreInfoDialog();
            }
        });

    }

    // Displays a dialog showing the app's privacy policy and the privacy
    // policies of all of our advertising partners.
    private void euMoreInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so their on-screen size changes with screen density.
        layoutParams.setMargins(40, 20, 40, 20);

        // Add the hyperlink for the app's privacy policy.
        TextView appPolicyLink = new TextView(this);
        // Builds an HTML anchor whose text is the app name; LinkMovementMethod below makes the
        // link open when tapped.
        String appPolicyString = "<a href="
                + "http://apps-maker.example/privacy-policy-general.html"
                + ">" + getResources().getString(R.string.app_name)
                + "</a>";
        appPolicyLink.setText(Html.fromHtml(appPolicyString));
        appPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(appPolicyLink, layoutParams);

        TextView advertisingPartners = new TextView(this);
        advertisingPartners.setText(R.string.google_partners);
        advertisingPartners.setPadding(40, 40, 40, 20);
        linearLayout.addView(advertisingPartners);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // One clickable link per ad provider the consent SDK reports; an empty list leaves only
        // the app link and the partners text.
        for (AdProvider p : consentInformation.getAdProviders()) {
            String privacyPolicyUrlString = p.getPrivacyPolicyUrlString();
            String hyperlinkFormat = "<a href=" + privacyPolicyUrlString
                    + ">" + p.getName() + "</a>";

            TextView textView = new TextView(this);
            textView.setText(Html.fromHtml(hyperlinkFormat));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            linearLayout.addView(textView, layoutParams);
        }

        // The scroll view wraps the whole list so a long provider list stays reachable inside the
        // dialog.
        scrollView.addView(linearLayout);
        builder.setTitle("PRIVACY POLICY")
                .setView(scrollView)
                .setPositiveButton("CLOSE", null);
        builder.create().show();
    }

    /**
     * Banner ad view; null until onCreate assigns it, hence the null checks in the lifecycle
     * methods.
     */
    private AdView mAdView;
    @Override
    public void onPause() {
        // Ads are paused before super.onPause and resumed after super.onResume, so they are
        // stopped only while the activity is not in the foreground.
        if(mAdView != null) {
            mAdView.pause();
        }
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView != null) {
            mAdView.resume();
        }
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Both ad views are destroyed to release their resources, and a consent dialog still
        // showing is cancelled so its window does not outlive the activity.
        if(mAdView != null) {
            mAdView.destroy();
        }
        if(adView != null) {
            adView.destroy();
        }
        if (mEuDialog != null && mEuDialog.isShowing()) {
            mEuDialog.cancel();
        }
        super.onDestroy();
    }
}
