/*
 * Plays one looping sound with a play/pause toggle, a volume bar tied to the music stream, and a
 * sleep timer that pauses the sound when it runs out. A background thread wakes every second and,
 * on the UI thread, subtracts 1000 from the shared millisecond count endAt, redraws the HH:MM:SS
 * text and pauses playback when the count lands exactly on zero. The two timer dialogs only write
 * endAt, the playing flag x, the button images and the timer text; the thread does all the
 * counting down. Banner, native and interstitial ads are loaded in onCreate and paused and resumed
 * with the activity, and the interstitial is offered when the user confirms leaving from the
 * back-button dialog.
 */
package apps.infinite.looncallsound;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Shows the play or pause drawable; the click handler, the timer thread and both timer dialogs
     * all switch it, so it must stay in step with x.
     */
    ImageView play;

    /**
     * Shows timer1 while no countdown is shown and timer2 while one is running; the tick that
     * reaches zero and Cancel Timer set it back to timer1.
     */
    ImageView timer;

    LayoutInflater inflater;

    /**
     * Native ad layout inflated once in onCreate and reused as the body of every exit dialog, so
     * it has to be detached from the old dialog before the next one can show it.
     */
    View view;

    AdView adView;

    private AdView mAdView;

    InterstitialAd mInterstitialAd;

    AdRequest adRequest;

    /**
     * Countdown thread started once in onCreate and interrupted in onDestroy; it is the only code
     * that decreases endAt.
     */
    Thread t;

    /**
     * Hours/minutes picker table built once and handed to each custom-duration dialog; every way
     * of closing that dialog detaches it, because a View can have only one parent and the next
     * setView would otherwise fail.
     */
    TableLayout TL;

    TableLayout.LayoutParams params;

    NumberPicker hours, minutes;

    TextView hourstext, minutestext, timertext, separator;

    /**
     * endAt is the remaining time in milliseconds; the three input fields hold its last split into
     * hours, minutes and seconds and are overwritten both by the dialogs and by every tick.
     */
    int inputhour, inputminute, inputsecond, endAt;

    int x;

    /**
     * Read from preferences in onCreate and used only there to decide the ad request extras.
     */
    boolean mShowNonPersonalizedAdRequests;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //PLAY BUTTON
        play=findViewById(R.id.play);

        //TIMER BUTTON
        timer=findViewById(R.id.timer);

        //CREATES MEDIAPLAYER FROM SOUND FILE
        mp= MediaPlayer.create(this, R.raw.sound);

        //DEFAULT TIMER TEXTVIEW
        timertext=findViewById(R.id.timertext);

        /*TIMER SOURCE CODE START */

        //X = 1 IS PLAY, X = 0 IS PAUSE
        x=0;

        //THIS THREAD DEDUCTS 1 SECOND FROM WHATEVER DURATION IS SET EVERY 1000 MILISECONDS ONTO THE TIMER TEXTVIEW AND ALSO STOPS IT AT 0 SECOND REMAINING
        t= new Thread(){
            @Override
            public void run()
            {
                try{
                    // The loop has no other exit: an interrupt during sleep throws
                    // InterruptedException, which the empty catch swallows, ending run.
                    while(!isInterrupted()){
                        // The tick runs whether or not a timer is set, so with no timer endAt
                        // simply keeps falling below zero; the two branches below deal with that.
                        Thread.sleep(1000);
                        // endAt and the widgets are changed only on the UI thread, the same thread
                        // the dialog handlers run on, so ticks and dialog choices never interleave
                        // mid-update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endAt= endAt-1000;
                                // Example: endAt 3723000 is 3723 seconds, giving hours 1, minutes
                                // 62 - 60 = 2 and seconds 3723 - 3600 - 120 = 3, shown as
                                // 01:02:03.
                                inputhour=endAt/1000/3600;
                                inputminute=endAt/1000/60 - inputhour * 60;
                                inputsecond = endAt/1000 - inputhour * 3600 - inputminute * 60;
                                //CONVERTS THE DURATION INPUT TO HH:MM:SS FORMAT, FOR EXAMPLE, IF THE INPUT IS 1 HOUR 1 MINUTE 1 SECOND, IT WILL BE CONVERTED INTO 01:01:01.
                                timertext.setText(String.format("%02d", inputhour)+":"+String.format("%02d", inputminute)+":"+String.format("%02d", inputsecond));
                                // Once negative the split gives values such as seconds -1, which
                                // %02d prints as "-1", so the text is replaced with zeros and kept
                                // hidden.
                                if (endAt<0){
                                    //RESET THE TIMER TEXTVIEW TO DEFAULT VALUE.
                                    timertext.setText("00:00:00");
                                    timertext.setVisibility(View.INVISIBLE);
                                }
                                // Only the tick landing exactly on zero pauses the sound;
                                // durations from the dialogs are whole minutes, so 60000 reaches 0
                                // after 60 ticks, while Cancel Timer and the initial 0 step
                                // straight to -1000 and skip this.
                                if(endAt==0){
                                    //WHEN IT REACHED 0 SECOND, PAUSE THE MUSIC AND RESET BUTTONS AND TIMERTEXTVIEW
                                    timertext.setText("00:00:00");
                                    timertext.setVisibility(View.INVISIBLE);
                                    x=0;
                                    // Pausing rather than stopping keeps the player prepared, so a
                                    // later start() or the play button can play again.
                                    mp.pause();
                                    mp.setLooping(false);
                                    play.setImageResource(R.drawable.play);
                                    timer.setImageResource(R.drawable.timer1);
                                }
                            }
                        });
                    }
                }catch (InterruptedException e){
                }
            }
        };
        t.start();
        /* TIMER SOURCE CODE END */

        //PLAY BUTTON CLICK
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(x==0){
                    x=1;
                    // The play button always restarts the sound from the beginning, whereas the
                    // timer dialogs call start() without seeking and so resume from the paused
                    // position.
                    mp.seekTo(0);
                    mp.start();
                    mp.setLooping(true);
                    play.setImageResource(R.drawable.pause);
                }
                else if (x==1){
                    x=0;
                    mp.pause();
                    mp.setLooping(false);
                    play.setImageResource(R.drawable.play);
                }
            }
        });

        //HOURS MINUTES PICKER
        TL = new TableLayout(this);
        TL.setGravity(Gravity.CENTER);
        // Weights: the picker row takes 3 of the table's 4 parts and the label row 1; inside the
        // picker row hours and minutes take 5 of 11 each and the colon 1.
        TL.setWeightSum(4);
        hours = new NumberPicker(this);
        hours.setMaxValue(23);
        hours.setMinValue(0);
        // Pads every shown value to two digits, so 7 is drawn as 07; the stored value stays the
        // plain int.
        hours.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format(Locale.getDefault(), "%02d", i);
            }
        });
        hours.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 5));
        hours.setGravity(Gravity.CENTER);
        separator = new TextView(this);
        separator.setText(":");
        separator.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 1));
        separator.setGravity(Gravity.CENTER);
        minutes = new NumberPicker(this);
        minutes.setMaxValue(59);
        minutes.setMinValue(0);
        minutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format(Locale.getDefault(),  "%02d", i);
            }
        });
        minutes.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 5));
        minutes.setGravity(Gravity.CENTER);
        hourstext = new TextView(this);
        hourstext.setText("Hours");
        hourstext.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 1));
        hourstext.setGravity(Gravity.CENTER);
        minutestext = new TextView(this);
        minutestext.setText("Minutes");
        minutestext.setLayoutParams(new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 1));
        minutestext.setGravity(Gravity.CENTER);
        params = new TableLayout.LayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,0,3));
        // 5 for hours + 1 for the colon + 5 for minutes.
        tr.setWeightSum(11);
        TableRow tp = new TableRow(this);
        tp.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,0,1));
        // One part each for the two labels, lining them up under the pickers.
        tp.setWeightSum(2);
        tr.addView(hours);
        tr.addView(separator);
        tr.addView(minutes);
        tp.addView(hourstext);
        tp.addView(minutestext);
        TL.setLayoutParams(params);
        TL.addView(tr);
        TL.addView(tp);

        //TIMER BUTTON CLICK
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timerpicker1();
            }
        });

        //VOLUME BAR
        final AudioManager audiomanager;
        final SeekBar volbar;
        audiomanager=(AudioManager)getSystemService(AUDIO_SERVICE
        );
        // The slider range becomes 0..maximum of the music stream and starts at the current
        // volume, so slider steps map one-to-one to volume steps.
        int maxval=audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentval=audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volbar=findViewById(R.id.volbar);
        volbar.setMax(maxval);
        volbar.setProgress(currentval);

        volbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 means no system volume panel is shown; fromUser is ignored, so
                // setProgress calls would also change the volume.
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //ADMOBE MOBILE ADS
        pref = getApplicationContext().getSharedPreferences("NPA", MODE_PRIVATE);
        // The stored flag defaults to false; when true every ad request built below carries npa=1
        // in its AdMob extras, which asks for non-personalized ads.
        mShowNonPersonalizedAdRequests = pref.getBoolean("npa?",false);
        Bundle extras = new Bundle();
        if (mShowNonPersonalizedAdRequests) {
            extras.putString("npa", "1");
        }

        mAdView= findViewById(R.id.adView);
        // The same request object is used for the banner and the interstitial.
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequest);
        // Closing the interstitial finishes the activity; the interstitial is only shown from the
        // exit path.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
        //ADMOBE NATIVE ADVANCED EXIT DIALOG ADS
        inflater = LayoutInflater.from(MainActivity.this);
        // Inflated without a parent so it can be attached later as the exit dialog's view.
        view = inflater.inflate(R.layout.native_ad,null);
        adView=view.findViewById(R.id.nativeadView);
        AdRequest adRequest1= new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
        adView.loadAd(adRequest1);
    }

    /**
     * Shows the custom hours/minutes dialog over the shared table. The dialog does not block, so
     * the returned endAt is its value when the dialog opens; the chosen duration only reaches
     * endAt in the OK handler.
     */
    public double timerpicker2()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Hours and Minutes");
        builder.setView(TL);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                inputhour= hours.getValue();
                inputminute = minutes.getValue();
                // Example: 1 hour 30 minutes gives 3600000 + 1800000 = 5400000 ms; the largest
                // pick, 23:59, is 86340000 and fits in an int. Seconds always come out 0 because
                // only hours and minutes feed endAt.
                endAt= inputhour*60*60*1000+inputminute*60*1000;
                inputsecond= endAt/1000 - inputhour * 3600 - inputminute * 60;
                x=1;
                // No seekTo here, so the sound continues from wherever it was paused.
                mp.start();
                mp.setLooping(true);
                play.setImageResource(R.drawable.pause);
                timer.setImageResource(R.drawable.timer2);
                timertext.setText(String.format("%02d", inputhour)+":"+String.format("%02d", inputminute)+":"+String.format("%02d", inputsecond));
                timertext.setVisibility(View.VISIBLE);
                Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                ((ViewGroup)TL.getParent()).removeView(TL);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ViewGroup)TL.getParent()).removeView(TL);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((ViewGroup)TL.getParent()).removeView(TL);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        return endAt;
    }

    /**
     * Labels for timerpicker1, whose switch maps each index to a duration, so reordering this
     * array means reordering the cases too.
     */
    CharSequence[] duration={"Cancel Timer", "Custom Duration", "1 Minute", "5 Minutes", "10 Minutes", "20 Minutes", "30 Minutes", "1 Hour", "2 Hours", "4 Hours"};

    /**
     * Shows the preset-duration list. Every preset except Custom Duration sets hours and minutes
     * in the switch, then falls through to the shared code that computes endAt and redraws the
     * text; the return value, like timerpicker2's, is endAt as it stood when the dialog opened.
     */
    public double timerpicker1()
    {
        AlertDialog.Builder timerpicker1builder = new AlertDialog.Builder(this);
        timerpicker1builder.setTitle("Select Timer Duration");
        timerpicker1builder.setSingleChoiceItems(duration, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which)
                {
                    // Cancel sets the duration to 0 so endAt becomes 0 below; playback and the
                    // play icon are left unchanged, and the next tick takes endAt to -1000, the
                    // negative branch.
                    case 0:
                        inputhour=0;
                        inputminute=0;
                        timer.setImageResource(R.drawable.timer1);
                        timertext.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        // Returning skips the shared endAt code below, so any running countdown
                        // keeps going until OK is pressed in the custom dialog.
                        timerpicker2();
                        dialog.dismiss();
                        return;
                    case 2:
                        inputhour=0;
                        inputminute=1;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        inputhour=0;
                        inputminute=5;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        inputhour=0;
                        inputminute=10;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        inputhour=0;
                        inputminute=20;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        inputhour=0;
                        inputminute=30;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        inputhour=1;
                        inputminute=0;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                    case 8:
                        inputhour=2;
                        inputminute=0;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                    case 9:
                        inputhour=4;
                        inputminute=0;
                        x=1;
                        mp.start();
                        mp.setLooping(true);
                        play.setImageResource(R.drawable.pause);
                        timer.setImageResource(R.drawable.timer2);
                        timertext.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Timer is set",Toast.LENGTH_SHORT).show();
                        break;
                }
                // Example: 20 Minutes gives 0 + 20 * 60 * 1000 = 1200000 ms, seconds 1200 - 0 -
                // 1200 = 0 and the text 00:20:00.
                endAt= inputhour*60*60*1000+inputminute*60*1000;
                inputsecond= endAt/1000 - inputhour * 3600 - inputminute * 60;
                timertext.setText(String.format("%02d", inputhour)+":"+String.format("%02d", inputminute)+":"+String.format("%02d", inputsecond));
                dialog.dismiss();
                timerpicker1builder.create().dismiss();
            }
        });
        AlertDialog dialog1 = timerpicker1builder.create();
        dialog1.show();
        return endAt;
    }

    /**
     * Finishes the activity straight after showing the interstitial if one has loaded, otherwise
     * at once; the listener set in onCreate also calls finish when the ad closes.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setMessage("Go back to main menu (sound play will stop)?\n");
        adb.setTitle("Exit Confirmation");

        //Shows the native ad view inflated in onCreate
        adb.setView(view);

        // Back or an outside tap cancels the dialog, and the cancel listener then detaches the
        // shared ad view as NO does.
        adb.setCancelable(true);

        adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The YES path leaves the ad view attached because the activity is finishing
                // anyway.
                showInterstitial();
            }
        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        });
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        });
        AlertDialog ad=adb.create();
        ad.show();
    }

    @Override
    public void onPause() {
        // Each ad view is paused before super.onPause and resumed after super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {

        /*RELEASE MEDIAPLAYER OBJECT FROM MEMORY EVERYTIME THE ACTIVITY IS CLOSED*/

        if(mp!=null) {
            // mp is static, so it is stopped and released here and a new player is created by the
            // next onCreate.
            mp.stop();
            mp.release();
        }

        if (mAdView != null) {
            mAdView.destroy();
        }

        if(adView!=null){
            adView.destroy();
        }
        if(t!=null){
            // The interrupt wakes the sleeping thread, whose catch ends its loop, so no ticks
            // touch the released player.
            t.interrupt();
            t=null;
        }
        super.onDestroy();
    }

    /**
     * Shared player created from the raw sound in onCreate; as a static field it belongs to the
     * class, not to one activity instance.
     */
    public static MediaPlayer mp;
}
