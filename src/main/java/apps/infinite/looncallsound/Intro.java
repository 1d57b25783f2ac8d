/*
 * Startup screen that works out whether ads must be non-personalized and then hands off to
 * Intertistial. It first stores false under "npa?", then asks the consent SDK for the user's
 * status. Inside the EEA, or where location is unknown, an UNKNOWN status opens a consent dialog,
 * and a stored NON_PERSONALIZED status sets the flag to true. A failed lookup sets the flag from
 * location alone. Each path ends by opening Intertistial after a 500 ms delay, with no transition
 * animation, and finishing this activity.
 */
package apps.infinite.looncallsound;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class Intro extends AppCompatActivity {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Pause in milliseconds (500) before every hand-off to Intertistial.
     */
    private final int SPLASH_DISPLAY_LENGTH = 500;

    /**
     * In-memory copy of the value written to "npa?"; false means personalized ads.
     */
    public boolean mShowNonPersonalizedAdRequests=false;

    /**
     * Kept as a field so the button handlers can close it and onDestroy can cancel it.
     */
    private AlertDialog mEuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        pref = getApplicationContext().getSharedPreferences("NPA", MODE_PRIVATE);
        editor = pref.edit();


        // Resets the stored flag before the lookup; the personalized and non-EEA branches below
        // never write it, so they rely on this false.
        editor.putBoolean("npa?", mShowNonPersonalizedAdRequests);
        editor.apply();
        checkConsentStatus();
    }

    private void checkConsentStatus(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // The result arrives asynchronously, and every navigation happens from inside these
        // callbacks or from the dialog buttons.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(Intro.this);
                // Requests from outside the EEA skip consent handling and keep the false written
                // in onCreate.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    // No stored choice yet: the dialog is shown without a close button, and its
                    // yes/no handlers do the navigation.
                    if(consentStatus == ConsentStatus.UNKNOWN)
                        showMyConsentDialog(false);
                    else if (consentStatus == ConsentStatus.NON_PERSONALIZED){
                        mShowNonPersonalizedAdRequests=true;
                        editor.putBoolean("npa?", mShowNonPersonalizedAdRequests);
                        editor.apply();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intro.this, Intertistial.class);
                                startActivity(intent);
                                // Passing (0,0) turns off the activity transition animation;
                                // finish() removes Intro from the back stack.
                                overridePendingTransition(0,0);
                                finish();
                            }
                        }, SPLASH_DISPLAY_LENGTH);
                    }

                    else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intro.this, Intertistial.class);
                                startActivity(intent);
                                overridePendingTransition(0,0);
                                finish();
                            }
                        }, SPLASH_DISPLAY_LENGTH);
                    }
                }
                else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intro.this, Intertistial.class);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                            finish();
                        }
                    }, SPLASH_DISPLAY_LENGTH);
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                mShowNonPersonalizedAdRequests=consentInformation.isRequestLocationInEeaOrUnknown();
                editor.putBoolean("npa?", mShowNonPersonalizedAdRequests);
                editor.apply();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intro.this, Intertistial.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        });
    }


    /**
     * A true showCloseButton adds a CLOSE button that only dismisses the dialog; the only caller
     * here passes false.
     */
    public void showMyConsentDialog(boolean showCloseButton) {
        // AlertDialog.Builder used to display the message in the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        // A null parent is passed because the dialog supplies the container for the view.
        View view = inflater.inflate(R.layout.eu_consent, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view).setCancelable(false);
        if (showCloseButton) {
            builder.setPositiveButton("CLOSE", null);
        }
        mEuDialog = builder.create();
        mEuDialog.show();
        // Buttons are looked up on the inflated view, which the dialog now hosts.
        Button noButton = view.findViewById(R.id.btn_eu_consent_no);
        Button yesButton = view.findViewById(R.id.btn_eu_consent_yes);
        // set OnClickListener for personalized ads button
        yesButton.setOnClickListener(new View.OnClickListener() {
            // @param view Object that is clicked
            @Override
            public void onClick(View view) {
                // Records PERSONALIZED in the SDK so later launches get that status instead of
                // UNKNOWN, stores false, then continues after the delay.
                mEuDialog.cancel();
                ConsentInformation.getInstance(Intro.this)
                        .setConsentStatus(ConsentStatus.PERSONALIZED);
                mShowNonPersonalizedAdRequests=false;
                editor.putBoolean("npa?", mShowNonPersonalizedAdRequests);
                editor.apply();
                Toast.makeText(Intro.this, "Thank you!", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intro.this, Intertistial.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        });
        // set OnClickListener for non personalized ads button
        noButton.setOnClickListener(new View.OnClickListener() {
            // @param view Object that is clicked
            @Override
            public void onClick(View view) {

                // Mirrors the yes handler but records NON_PERSONALIZED and stores true, so
                // Intertistial adds the "npa" extra.
                mEuDialog.cancel();
                ConsentInformation.getInstance(Intro.this)
                        .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                mShowNonPersonalizedAdRequests=true;
                editor.putBoolean("npa?", mShowNonPersonalizedAdRequests);
                editor.apply();
                Toast.makeText(Intro.this, "Thank you!", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intro.this, Intertistial.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        });
        TextView moreInfo = view.findViewById(R.id.tv_eu_learn_more);
        // add OnClickListener for moreInfo text view
        moreInfo.setOnClickListener(new View.OnClickListener() {
            // @param view Object that is clicked
            @Override
            public void onClick(View view) {
                // Opens a second dialog on top; the consent dialog stays open underneath until a
                // choice is made.
                euMoreInfoDialog();
            }
        });
    }

    /**
     * Builds a scrollable list: a link to the app's privacy policy, the partners text, then one
     * link per ad provider the consent SDK reports. With no providers, only the first two rows
     * appear.
     */
    private void euMoreInfoDialog() {
        // AlertDialog.Builder used to display the message in the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // LayoutParams with margins for the link text views
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not density-independent units.
        lParams.setMargins(40, 20, 40, 20);
        TextView appInfo = new TextView(this);
        String privacyUrl = "<a href=http://appmaker.example/privacy-policy-general.html>"
                + getResources().getString(R.string.app_name) + "</a>";
        appInfo.setText(Html.fromHtml(privacyUrl));
        // LinkMovementMethod makes the anchor in the HTML text respond to taps.
        appInfo.setMovementMethod(LinkMovementMethod.getInstance());
        linearLayout.addView(appInfo, lParams);
        TextView partnersInfo = new TextView(this);
        partnersInfo.setText(R.string.google_partners);
        partnersInfo.setPadding(40, 40, 40, 20);
        linearLayout.addView(partnersInfo);
        // Loop to add all ad network privacy policy links to the linearLayout
        for (AdProvider adProvider : ConsentInformation.getInstance(this)
                .getAdProviders()) {
            // Create an html link to the the privacy policy of ad providers
            String ppHtmlLink = "<a href=" + adProvider.getPrivacyPolicyUrlString()
                    + ">" + adProvider.getName() + "</a>";
            TextView ppTextView = new TextView(this);
            ppTextView.setText(Html.fromHtml(ppHtmlLink));
            ppTextView.setMovementMethod(LinkMovementMethod.getInstance());
            linearLayout.addView(ppTextView, lParams);
        }
        scrollView.addView(linearLayout);
        // A null listener on CLOSE just dismisses this info dialog.
        builder.setTitle("PRIVACY POLICY")
                .setView(scrollView)
                .setPositiveButton("CLOSE", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Cancels a still-showing consent dialog so its window does not outlive the activity.
        if (mEuDialog != null) {
            if (mEuDialog.isShowing()) {
                mEuDialog.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Empty, so back cannot leave the screen while consent is pending.
     */
    @Override
    public void onBackPressed() {

    }
}
