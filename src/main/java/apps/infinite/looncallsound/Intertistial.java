/*
 * Loads an interstitial ad while a fixed image is shown, then after five seconds swaps the image
 * and lets a tap on the screen continue. The tap shows the ad if it has finished loading, or
 * otherwise opens MainMenu directly. Closing the ad also opens MainMenu, and either way this
 * screen finishes. Whether the request asks for non-personalized ads comes from the "npa?" flag
 * that Intro stores in the "NPA" preferences.
 */
package apps.infinite.looncallsound;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Intertistial extends AppCompatActivity {
    RelativeLayout introscreen;
    ImageView intro;
    SharedPreferences pref;
    /**
     * Delay in milliseconds (5000 = five seconds) before the image changes and taps are accepted.
     */
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    InterstitialAd mInterstitialAd;
    boolean mShowNonPersonalizedAdRequests;
    /**
     * Set only by the delayed runnable, so taps made during the first five seconds do nothing.
     */
    boolean isActivityActive=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intertistial);



        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        introscreen=findViewById(R.id.introscreen);
        intro=findViewById(R.id.intro);

        // The ad load started below runs during this delay, which gives it up to five seconds
        // before a tap can ask for it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                intro.setImageResource(R.drawable.introstart);
                isActivityActive = true;
            }
        }, SPLASH_DISPLAY_LENGTH);
        introscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isActivityActive)
                    showInterstitial();
            }
        });
        // Same file and key that Intro writes; if nothing was stored, the default false means a
        // personalized request.
        pref = getApplicationContext().getSharedPreferences("NPA", MODE_PRIVATE);
        mShowNonPersonalizedAdRequests = pref.getBoolean("npa?", false);

        Bundle extras = new Bundle();
        // The AdMob extra "npa" = "1" asks for non-personalized ads; when the flag is false the
        // bundle stays empty.
        if (mShowNonPersonalizedAdRequests) {
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        mInterstitialAd.loadAd(adRequest);



        // The listener only fires after show(), which needs a tap, so attaching it after loadAd
        // still catches the close.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(Intertistial.this, MainMenu.class));
                finish();
            }
        });



    }
    /**
     * If the ad has not loaded yet, this skips straight to MainMenu so the user is not left
     * waiting.
     */
    private void showInterstitial(){
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
        else{
            startActivity(new Intent(Intertistial.this, MainMenu.class));
            finish();
        }
    }
    /**
     * Left empty so the back button cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
