/*
 * Runs the free edition's settings screen, where some options stay locked until the user spends
 * golden keys, which are earned by watching rewarded video ads. onPostCreate starts the ad loads,
 * inflates the XML preferences and reads each lockable option's flag from the "mysettings" file. A
 * locked slider category is swapped for a plain clone with the same title and order, and a locked
 * checkbox gets a clone icon. Clicking a clone or a locked checkbox goes through onPreferenceClick
 * to a setAlertDialog overload, which offers a video or a key payment; paying restores the option
 * and stores its flag as unlocked. The static key count and lock arrays are shared by these
 * dialogs, the ad callbacks and onPause/onResume, and bIsUrl tells onPause whether the pause was
 * deliberate.
 */
package com.obvario.forestwaterfall.free;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Serves as the change listener for the auto-time, parallax and two image-list preferences. It is
 * also the click listener for the store links, the lockable checkboxes and every clone
 * placeholder, so both callbacks dispatch on which preference fired.
 */
public class Preferences extends PreferenceActivity implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Used to build dialog messages. It is set in onPostCreate, so no dialog may be built before
     * that runs.
     */
    Resources res;
    private SharedPreferences mSettings;
    private SharedPreferences.Editor editor;
    private Uri uri;
    private Intent intent;
    private String sAppPackage = "com.obvario.forestwaterfall.free";
    /**
     * Target of the Get Pro preference and of the Buy Pro buttons in the not-enough-keys and
     * key-balance dialogs.
     */
    private String sProPackage = "com.obvario.forestwaterfall.pro";
    /**
     * Another app's package, opened by the keyGetApp0 preference.
     */
    private String sPromoPackage = "com.obvario.mountainscenery.free";
    private ImageListPreference imageListScrollSpeed;



    /**
     * Counter label inside the custom action bar view. onPostCreate can only find it after
     * setCustomView, and every change to the balance rewrites it as "x  N".
     */
    TextView keyCount;
    /**
     * Private file for the counters, lock flags and first-visit flag. It is kept apart from the
     * "preferences" file that backs the XML preferences.
     */
    private static final String APP_PREFERENCES = "mysettings";
    private static final String prefBonusCount = "bonus_counter";
    /**
     * Loaded in onResume and written back in onPause and after each reward.
     */
    private static int iBonusCount;
    private static final String prefKeyCount = "counter";
    /**
     * Static, so the balance outlives this activity instance. 3 is the starting balance until
     * onResume finds a stored value, and the default read there is also 3.
     */
    private static int iKeyCount = 3;

    // Arrays used for "Open Items"
    private static final String[] lockKeys = new String[20];
    /**
     * Parallel to lockKeys: locked[i] is the in-memory flag stored under key lockKeys[i], which is
     * the index as text, so index 11 uses key "11". The indices used are 1, 2, 3, 5, 6, 7 and 11
     * to 14. An index must stay below 20 and belong to one option only, or two options would share
     * a flag.
     */
    private static final Boolean[] locked = new Boolean[20];

    /**
     * Sliders and their categories are hidden behind one clone while locked. Each category is
     * removed and restored together with its slider.
     */
    private SeekBarPreference sbCloudsSpeed, sbStars, sbStarFall, sbDarkness;
    private PreferenceCategory pcCloudsSpeed, pcStars, pcStarFall, pcDarkness;
    /**
     * Store and social link preferences, handled by key in onPreferenceClick.
     */
    private Preference GetPro, FB, RateApp, GetNew, GetApp0, GetApp1, GetApp2;
    private CheckBoxPreference cbOnOffAutoTime, cbInvertParallax,
            cbOpenedAllBackgrounds;
    private CheckBoxPreference cbMusic, cbSetCustomScrolling;
    private CheckBoxPreference cbBird, cbEagle, cbEagle2, cbBatterflies,
            cbBalloons, cbRainbow, cbTree, cbClouds;
    private CheckBoxPreference cbset3dRotation;
    private ImageListPreference imageList, imageListView;
    private String sValue;
    /**
     * Set when this activity deliberately opens another app, a web page or a video, so the next
     * onPause skips the interstitial. onPause clears it again.
     */
    private boolean bIsUrl = false;

    private static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Null until a load succeeds, and set back to null after the ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;

    // AdMob Rewarded video
    private static final String AD_UNIT_ID_REWARDED_VIDEO = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String TAG = "PreviewActivity";

    /**
     * Static, so a video loaded by one instance of this screen can be shown by a later one.
     * loadRewardedAd only starts a load while this is null.
     */
    public static RewardedAd rewardedAd;
    /** Indicates whether a rewarded video ad is being loaded. */
        boolean isLoading;
    /**
     * Shared builder for every dialog method. Each method replaces it with a fresh builder before
     * configuring it.
     */
    AlertDialog.Builder alertDialog;
    Context context = this;
    private boolean bUserEarnedReward = false;



    /**
     * Setup happens in onPostCreate, which the platform calls after onStart and before onResume.
     * This order ensures mSettings and keyCount exist by the time onResume reads the stored
     * counters.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Both loads are asynchronous, and the ad fields stay null until their callbacks run. A
        // Get Key press before then finds no video and shows nothing.
        loadAd();
        loadRewardedAd();
        res = getResources();

        // Uses Shared Preference
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // One editor serves the whole activity. Every write below goes through it and is committed
        // with apply, which writes asynchronously.
        editor = mSettings.edit();

        // Displays Dialog only first time
        if (!mSettings.getBoolean("hasVisited", false)) {

            // Not cancelable, so neither back nor an outside touch dismisses it; only OK closes
            // it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialogFirstMsgTitle)
                    .setMessage(R.string.dialogFirstMsg)
                    .setIcon(R.drawable.ic_goldenkey).setCancelable(false)

                    .setNegativeButton(R.string.btnOk,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();

                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
            // Written right after show, so the dialog appears on one launch only, even if the user
            // leaves without pressing OK.
            editor.putBoolean("hasVisited", true);
            editor.apply();
        }

        // Fills Array "lockKeys" and "locked"
        for (int i = 0; i < locked.length; i++) {
            // Must run before initiateCheckBoxPreference and createClone, which read and write
            // under lockKeys[index]. Every flag starts locked until a stored value replaces it.
            locked[i] = true;
            lockKeys[i] = "" + i;
        }

        // Preferences menu
        getPreferenceManager().setSharedPreferencesName("preferences");
        getPreferenceManager().setSharedPreferencesMode(android.content.Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.preferences);

        // Custom action bar
        ActionBar action_bar = getActionBar();
        action_bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setCustomView(R.layout.custom_action_bar);

        // findViewById reaches the counter only because the custom view was attached just above.
        keyCount = findViewById(R.id.keyCount);
        keyCount.setText("x  " + iKeyCount);

        // Tapping anywhere on the custom bar opens the key-balance dialog.
        action_bar.getCustomView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setDialogActionBar();
            }
        });

        // Each link preference reports its clicks to onPreferenceClick, which switches on the key.
        RateApp = findPreference("keyRateApp");
        RateApp.setOnPreferenceClickListener(this);

        GetPro = findPreference("keyGetPro");
        GetPro.setOnPreferenceClickListener(this);

        GetApp0 = findPreference("keyGetApp0");
        GetApp0.setOnPreferenceClickListener(this);

        GetNew = findPreference("keyGetNew");
        GetNew.setOnPreferenceClickListener(this);

        FB = findPreference("keyFB");
        FB.setOnPreferenceClickListener(this);

        cbOnOffAutoTime = (CheckBoxPreference) findPreference("cbOnOffAutoTime");
        cbOnOffAutoTime.setOnPreferenceChangeListener(this);

        cbInvertParallax = (CheckBoxPreference) findPreference("cbInvertParallax");
        cbInvertParallax.setOnPreferenceChangeListener(this);

        // Unlocks all backgrounds for 4 keys. Once it is checked, it is removed from the screen,
        // both here on later launches and right after purchase.
        cbOpenedAllBackgrounds = (CheckBoxPreference) findPreference("cbOpenedAllBackgrounds");
        cbOpenedAllBackgrounds.setOnPreferenceClickListener(this);
        if (cbOpenedAllBackgrounds.isChecked()) {
            getPreferenceScreen().removePreference(cbOpenedAllBackgrounds);

        }
        // ImageListPreference
        imageList = (ImageListPreference) findPreference("imageList");
        imageList.setValue(imageList.getValue());
        // The summary shows the current entry label, and selectIcon picks the matching icon: value
        // "4" gives drawable "ic_sky_4".
        imageList.setSummary(imageList.getEntry());
        selectIcon(imageList, "ic_sky_");

        // Removes images not available in Free version + "Open Options"
        if (!cbOpenedAllBackgrounds.isChecked()) {
            // Only the displayed labels are replaced. While the box is unchecked,
            // onPreferenceChange still rejects every value other than 0, 4, 6 and 11.
            imageList.setEntries(R.array.listNamesFree);
        }
        imageList.setOnPreferenceChangeListener(this);

        // Scrolling Speed ImageListPreference
        imageListScrollSpeed = (ImageListPreference) findPreference("imageListScrollSpeed");
        imageListScrollSpeed.setValue(imageListScrollSpeed.getValue());
        imageListScrollSpeed.setSummary(imageListScrollSpeed.getEntry());
        // The icon name is the prefix followed directly by the value, so value "2" gives
        // "scrollingspeed2".
        selectIcon(imageListScrollSpeed, "scrollingspeed");

        imageListScrollSpeed.setOnPreferenceChangeListener(this);

        // CheckBoxPreference and "Open Options"
        cbBird = (CheckBoxPreference) findPreference("cbBird");
        cbBird.setOnPreferenceClickListener(this);
        // The index ties the checkbox to its lock flag. The matching case in onPreferenceClick
        // tests the same index, so the two must agree; bird uses 1 in both places.
        initiateCheckBoxPreference(cbBird, 1, "bird");

        cbBalloons = (CheckBoxPreference) findPreference("cbBalloons");
        cbBalloons.setOnPreferenceClickListener(this);
        initiateCheckBoxPreference(cbBalloons, 2, "balloons");

        cbEagle = (CheckBoxPreference) findPreference("cbEagle");
        cbEagle.setOnPreferenceClickListener(this);
        initiateCheckBoxPreference(cbEagle, 3, "eagle");

        cbEagle2 = (CheckBoxPreference) findPreference("cbEagle2");
        cbEagle2.setOnPreferenceClickListener(this);
        initiateCheckBoxPreference(cbEagle2, 5, "eagle2");

        cbTree = (CheckBoxPreference) findPreference("cbTree");
        cbTree.setOnPreferenceClickListener(this);
        initiateCheckBoxPreference(cbTree, 6, "tree");

        cbRainbow = (CheckBoxPreference) findPreference("cbRainbow");
        cbRainbow.setOnPreferenceClickListener(this);
        initiateCheckBoxPreference(cbRainbow, 7, "rainbow");


        // Each category and slider pair is hidden behind a clone whose key is its index as text. A
        // click on clone "11" reaches case "11" in onPreferenceClick, which offers the unlock.
        pcCloudsSpeed = (PreferenceCategory) findPreference("pcCloudsSpeed");
        sbCloudsSpeed = (SeekBarPreference) findPreference("sbCloudsSpeed");
        createClone(pcCloudsSpeed, sbCloudsSpeed, 11, "cloudsspeed");

        pcStars = (PreferenceCategory) findPreference("pcStars");
        sbStars = (SeekBarPreference) findPreference("sbStars");
        createClone(pcStars, sbStars, 12, "starsblink");

        pcStarFall = (PreferenceCategory) findPreference("pcStarFall");
        sbStarFall = (SeekBarPreference) findPreference("sbStarFall");
        createClone(pcStarFall, sbStarFall, 13, "perseids");

        pcDarkness = (PreferenceCategory) findPreference("pcDarkness");
        sbDarkness = (SeekBarPreference) findPreference("sbDarkness");
        createClone(pcDarkness, sbDarkness, 14, "nightdarkness");
    }

    private void toastAvailableInPro() {
        Toast.makeText(this, R.string.toastAvailableInPro, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Returning true lets the framework store the new value, and false rejects it. The listener
     * runs before the value is stored, so isChecked still reports the old state.
     */
    @SuppressWarnings("deprecation")
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == cbOnOffAutoTime) {
            // An old state of checked means the user is turning auto-time off, so the off message
            // is shown; the next test covers the opposite case.
            if (cbOnOffAutoTime.isChecked()) {
                Toast.makeText(this, R.string.prefAutoBackgroundIsOff,
                        Toast.LENGTH_LONG).show();
            }

            if (!cbOnOffAutoTime.isChecked()) {
                Toast.makeText(this, R.string.prefAutoBackgroundIsOn,
                        Toast.LENGTH_LONG).show();
            }

            return true;
        } else if (preference == cbInvertParallax) {
            Toast.makeText(this, R.string.prefRotateYourDevice,
                    Toast.LENGTH_LONG).show();

            return true;
        }
        // ImageList
        if (preference == imageList) {
            sValue = newValue.toString();
            // While backgrounds are locked, only values 0, 4, 6 and 11 are free.
            if (!cbOpenedAllBackgrounds.isChecked()) {

                if ((sValue.equals("0"))
                        || (sValue.equals("4"))
                        || (sValue.equals("6")) || (sValue.equals("11"))) {
                    // The value is set here as well as accepted by returning true, so the summary
                    // and icon can be refreshed from the new entry at once.
                    imageList.setValue((String) newValue);
                    imageList.setSummary(imageList.getEntry());
                    selectIcon(imageList, "ic_sky_");
                    // Choosing a background by hand turns automatic background switching off. The
                    // toast appears only if it was on.
                    if (cbOnOffAutoTime.isChecked()) {
                        Toast.makeText(this, R.string.prefAutoBackgroundIsOff,
                                Toast.LENGTH_LONG).show();
                    }
                    cbOnOffAutoTime.setChecked(false);

                    return true;
                } else {
                    // Offers the all-backgrounds unlock for 4 keys. Control then reaches return
                    // false, so the chosen locked background is not saved and the old one stays
                    // selected.
                    setAlertDialog(cbOpenedAllBackgrounds, 4);
                }

            } else if (cbOpenedAllBackgrounds.isChecked()) {

                imageList.setValue((String) newValue);
                imageList.setSummary(imageList.getEntry());
                selectIcon(imageList, "ic_sky_");
                if (cbOnOffAutoTime.isChecked()) {
                    Toast.makeText(this, R.string.prefAutoBackgroundIsOff,
                            Toast.LENGTH_LONG).show();
                }
                cbOnOffAutoTime.setChecked(false);

                return true;
            }

        }
        // Scroll speed has no lock, so any value is applied and accepted.
        if (preference == imageListScrollSpeed) {
            sValue = newValue.toString();

            imageListScrollSpeed.setValue((String) newValue);
            imageListScrollSpeed.setSummary(imageListScrollSpeed.getEntry());
            selectIcon(imageListScrollSpeed, "scrollingspeed");

            return true;
        }
        // Reached for preferences this method does not handle, and for a rejected locked
        // background.
        return false;
    }

    /**
     * Always returns false, so the preference's default click handling still runs. Link cases set
     * bIsUrl after starting the store, browser or app, so the coming onPause shows no
     * interstitial.
     */
    public boolean onPreferenceClick(Preference preference) {

        switch (preference.getKey()) {
        case "keyRateApp":
            // The market: scheme opens the store app. If no app handles it,
            // ActivityNotFoundException leads to the web store page for the same package.
            uri = Uri.parse("market://details?id=" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getPackageName())));
            }
            bIsUrl = true;

            break;

        case "keyGetPro":
            uri = Uri.parse("market://details?id=" + sProPackage);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + sProPackage)));
            }
            bIsUrl = true;

            break;

        case "keyGetApp0":
            uri = Uri.parse("market://details?id=" + sPromoPackage);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + sPromoPackage)));
            }
            bIsUrl = true;

            break;

        case "keyGetNew":
            uri = Uri.parse("market://dev?id=1000000000000000000");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000000")));
            }
            bIsUrl = true;

            break;

        // Catches any Exception, not only ActivityNotFoundException, before opening the page in
        // the browser.
        case "keyFB":
            uri = Uri.parse("http://facebook.com/ExampleStudio");
            try {
                // Tries to open the page in the Facebook app
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/100000000000000"));
                startActivity(intent);
            } catch (Exception e) {
                // Else opens in browser
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.facebook.com/ExampleStudio")));
            }
            bIsUrl = true;

            break;

        // Always opens the all-backgrounds dialog at a cost of 4. The box leaves the screen once
        // bought, so this case only comes up while it is still on offer.
        case "cbOpenedAllBackgrounds":
            setAlertDialog(cbOpenedAllBackgrounds, 4);

            break;

        // A locked checkbox opens the unlock dialog at a cost of 1. Once locked[1] is false, the
        // click just toggles the box as normal.
        case "cbBird":
            if (locked[1]) {
                setAlertDialog(cbBird, 1, 1, "bird");
            }
            break;

        case "cbBalloons":
            if (locked[2]) {
                setAlertDialog(cbBalloons, 2, 1, "balloons");
            }

            break;

        case "cbEagle":
            if (locked[3]) {
                setAlertDialog(cbEagle, 3, 1, "eagle");
            }

            break;

        case "cbEagle2":
            if (locked[5]) {
                setAlertDialog(cbEagle2, 5, 1, "eagle2");
            }

            break;

        case "cbTree":
            if (locked[6]) {
                setAlertDialog(cbTree, 6, 1, "tree");
            }

            break;

        case "cbRainbow":
            if (locked[7]) {
                setAlertDialog(cbRainbow, 7, 1, "rainbow");
            }

            break;

        // Keys "11" to "14" belong to the clones made by createClone, whose key is
        // lockKeys[index]. Each one opens the slider unlock dialog at a cost of 1.
        case "11":
            setAlertDialog(pcCloudsSpeed, sbCloudsSpeed, "cloudsspeed", 11, 1);

            break;

        case "12":
            setAlertDialog(pcStars, sbStars, "starsblink", 12, 1);

            break;

        case "13":
            setAlertDialog(pcStarFall, sbStarFall, "perseids", 13, 1);

            break;

        case "14":
            setAlertDialog(pcDarkness, sbDarkness, "nightdarkness", 14, 1);

            break;
        } // end switch
        return false;
    }

    /**
     * Unlock dialog for an image list hidden behind a clone. The positive button plays a rewarded
     * video. The neutral button spends cost keys, puts iList back on the screen, removes the clone
     * found by key lockKeys[index] and stores the flag as unlocked.
     */
    private void setAlertDialog(
            final ImageListPreference iList, final String iconName,
            final int index, final int cost) {

        // Passes when the balance covers the cost. With 3 keys and cost 1, 3 - 1 = 2 passes; with
        // 0 keys, 0 - 1 = -1 leads to setDialogNotEnough instead.
        if (iKeyCount - cost >= 0) {

            alertDialog = new AlertDialog.Builder(context);

            alertDialog.setTitle(iList.getTitle());
            alertDialog.setIcon(getResources().getIdentifier("clone_"
                    + iconName, "drawable", context.getPackageName()));

            alertDialog
                    .setMessage(res.getString(R.string.dialogOpenItem) + " "
                            + cost);

            // Watching a video does not unlock the item; it only adds a key through the reward
            // callback, so the user must reopen the dialog to pay.
            alertDialog.setPositiveButton(R.string.btnGetKey,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialogItemLookAd();

                        }
                    });

            // The clone is looked up at click time by key lockKeys[index], which matches the key
            // createClone gave it.
            alertDialog.setNeutralButton(R.string.btnOpenItem,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            iKeyCount -= cost;
                            keyCount.setText("x  " + iKeyCount);
                            editor.putInt(prefKeyCount, iKeyCount);
                            editor.apply();

                            getPreferenceScreen().addPreference(iList);
                            getPreferenceScreen()
                                    .removePreference(
                                            getPreferenceScreen()
                                                    .findPreference(
                                                            lockKeys[index]));

                            Toast.makeText(context,
                                    R.string.toastOptionAvaliable,
                                    Toast.LENGTH_SHORT).show();

                            // Clearing and storing the flag makes createClone show the real
                            // preference on the next launch.
                            locked[index] = false;
                            editor.putBoolean(lockKeys[index],
                                    locked[index]);
                            editor.apply();

                        }
                    });


            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                }
            });
            alertDialog.show();

        } else {
            setDialogNotEnough(cost);
        }
    } // end method

    /**
     * Unlock dialog for a locked checkbox. The click that opened it has already ticked the box, so
     * every path that does not pay unticks it. Paying keeps the tick, replaces the clone icon with
     * "ic_" + iconName and clears the lock.
     */
    private void setAlertDialog(final CheckBoxPreference checkBox,
                                final int index, final int cost, final String iconName) {

        if (iKeyCount - cost >= 0) {

            alertDialog = new AlertDialog.Builder(context);

            alertDialog.setTitle(checkBox.getTitle());
            alertDialog.setIcon(checkBox.getIcon());

            alertDialog.setMessage(res.getString(R.string.dialogOpenItem) + " "
                    + cost);

            alertDialog.setPositiveButton(R.string.btnGetKey,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialogItemLookAd();

                            checkBox.setChecked(false);

                        }
                    });

            alertDialog.setNeutralButton(R.string.btnOpenItem,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            iKeyCount -= cost;
                            editor.putInt(prefKeyCount, iKeyCount);
                            editor.apply();
                            keyCount.setText("x  " + iKeyCount);
                            // The unlocked icon replaces the locked one: "bird" gives "ic_bird" in
                            // place of the "clone_bird" set while locked.
                            checkBox.setIcon(getResources().getIdentifier(
                                    "ic_" + iconName, "drawable",
                                    context.getPackageName()));

                            Toast.makeText(context,
                                    R.string.toastOptionAvaliable,
                                    Toast.LENGTH_SHORT).show();

                            // After this, the click handler's locked check fails, so later
                            // clicks toggle the box normally.
                            locked[index] = false;
                            editor.putBoolean(lockKeys[index],
                                    locked[index]);
                            editor.apply();
                        }
                    });

            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    checkBox.setChecked(false);

                }
            });
            alertDialog.show();

        } else {
            // With too few keys, the not-enough dialog opens and the tick is undone at once.
            setDialogNotEnough(cost);

            checkBox.setChecked(false);

        }
    } // end method

    /**
     * Variant for a one-time purchase such as the all-backgrounds box. Paying ticks the box, which
     * saves true in the "preferences" file, and removes the box from the screen; no lock flag in
     * the arrays is used.
     */
    private void setAlertDialog(final CheckBoxPreference checkBox, final int cost) {
        if (iKeyCount - cost >= 0) {


            alertDialog = new AlertDialog.Builder(context);

            alertDialog.setTitle(checkBox.getTitle());
            alertDialog.setIcon(checkBox.getIcon());

            alertDialog.setMessage(res.getString(R.string.dialogOpenItem) + " " + cost);

            alertDialog.setPositiveButton(R.string.btnGetKey, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialogItemLookAd();

                    checkBox.setChecked(false);
                }
            });

            alertDialog.setNeutralButton(R.string.btnOpenItem,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            iKeyCount -= cost;
                            editor.putInt(prefKeyCount, iKeyCount);
                            editor.apply();
                            keyCount.setText("x  " + iKeyCount);

                            Toast.makeText(context, R.string.toastOptionAvaliable,
                                    Toast.LENGTH_SHORT).show();

                            // onPostCreate checks this saved tick on later launches to hide the
                            // box and keep the full list of background names.
                            checkBox.setChecked(true);
                            getPreferenceScreen().removePreference(checkBox);

                        }
                    });

            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    checkBox.setChecked(false);

                }
            });
            alertDialog.show();
        } else {
            setDialogNotEnough(cost);

            checkBox.setChecked(false);
        }

    }

    /**
     * Same flow as the image-list variant, for a nested preference screen. Paying adds prefScreen
     * back, removes the clone keyed lockKeys[index] and stores the flag as unlocked.
     */
    private void setAlertDialog(final PreferenceScreen prefScreen,
                                final String iconName, final int index, final int cost) {

        if (iKeyCount - cost >= 0) {

            alertDialog = new AlertDialog.Builder(context);

            alertDialog.setTitle(prefScreen.getTitle());
            alertDialog.setIcon(getResources().getIdentifier("clone_"
                    + iconName, "drawable", context.getPackageName()));

            alertDialog
                    .setMessage(res.getString(R.string.dialogOpenItem) + " "
                            + cost);

            alertDialog.setPositiveButton(R.string.btnGetKey,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialogItemLookAd();

                        }
                    });

            alertDialog.setNeutralButton(R.string.btnOpenItem,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            iKeyCount -= cost;
                            keyCount.setText("x  " + iKeyCount);
                            editor.putInt(prefKeyCount, iKeyCount);
                            editor.apply();

                            getPreferenceScreen().addPreference(prefScreen);
                            getPreferenceScreen()
                                    .removePreference(
                                            getPreferenceScreen()
                                                    .findPreference(
                                                            lockKeys[index]));

                            Toast.makeText(context,
                                    R.string.toastOptionAvaliable,
                                    Toast.LENGTH_SHORT).show();

                            locked[index] = false;
                            editor.putBoolean(lockKeys[index],
                                    locked[index]);
                            editor.apply();
                        }
                    });

            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                }
            });
            alertDialog.show();

        } else {
            setDialogNotEnough(cost);

        }
    } // end method

    /**
     * Variant for a slider category. Paying adds both the category and its slider back, restoring
     * the pair that createClone removed, then drops the clone and clears the lock.
     */
    private void setAlertDialog(final PreferenceCategory prefCategory,
                                final SeekBarPreference prefSeekBar, final String iconName,
                                final int index, final int cost) {


        if (iKeyCount - cost >= 0) {

            alertDialog = new AlertDialog.Builder(context);

            alertDialog.setTitle(prefCategory.getTitle());
            alertDialog.setIcon(getResources().getIdentifier("clone_"
                    + iconName, "drawable", context.getPackageName()));

            alertDialog
                    .setMessage(res.getString(R.string.dialogOpenItem) + " "
                            + cost);

            alertDialog.setPositiveButton(R.string.btnGetKey,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialogItemLookAd();

                        }
                    });

            alertDialog.setNeutralButton(R.string.btnOpenItem,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            iKeyCount -= cost;
                            keyCount.setText("x  " + iKeyCount);
                            editor.putInt(prefKeyCount, iKeyCount);
                            editor.apply();

                            getPreferenceScreen().addPreference(prefCategory);
                            getPreferenceScreen().addPreference(prefSeekBar);

                            getPreferenceScreen()
                                    .removePreference(
                                            getPreferenceScreen()
                                                    .findPreference(
                                                            lockKeys[index]));

                            Toast.makeText(context,
                                    R.string.toastOptionAvaliable,
                                    Toast.LENGTH_SHORT).show();

                            locked[index] = false;
                            editor.putBoolean(lockKeys[index],
                                    locked[index]);
                            editor.apply();
                        }
                    });

            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {

                }
            });
            alertDialog.show();

        } else {
            setDialogNotEnough(cost);

        }
    } // end method

    /**
     * Shown when the balance is short; with 0 keys and a cost of 1, the message reads have 0, need
     * 1. It offers a video for one key or the pro edition in the store.
     */
    private void setDialogNotEnough(final int cost) {

        alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(R.string.dialogNotEnoughTitle);
        alertDialog.setIcon(R.drawable.ic_goldenkey);

        alertDialog
                .setMessage(res.getString(R.string.dialogNotEnoughHave) + " "
                        + iKeyCount + ".\n"
                        + res.getString(R.string.dialogNotEnoughNeed) + " "
                        + cost + ".\n"
                        + res.getString(R.string.dialogNotEnough));

        alertDialog.setPositiveButton(R.string.btnGetKey,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialogItemLookAd();

                    }
                });

        alertDialog.setNeutralButton(R.string.btnBuyPro,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Set before startActivity so the pause caused by leaving for the store
                        // skips the interstitial.
                        bIsUrl = true;
                        uri = Uri.parse("market://details?id=" + sProPackage);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + sProPackage)));
                        }

                    }
                });

        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        alertDialog.show();

    } // end method

    /**
     * Key-balance dialog opened from the action bar. The title shows the current count, and the
     * buttons are the same as in the not-enough dialog.
     */
    private void setDialogActionBar() {

        alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(res.getString(R.string.dialogActionBarTitle) + " "
                + iKeyCount);
        alertDialog.setIcon(R.drawable.ic_goldenkey);

        alertDialog.setMessage(R.string.dialogActionBar);

        alertDialog.setPositiveButton(R.string.btnGetKey,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialogItemLookAd();

                    }
                });

        alertDialog.setNeutralButton(R.string.btnBuyPro,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        bIsUrl = true;
                        uri = Uri.parse("market://details?id=" + sProPackage);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + sProPackage)));
                        }

                    }
                });

        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

            }
        });
        alertDialog.show();

    } // end method

    /**
     * Applies a checkbox's stored lock state at startup. While locked, the box is forced to
     * unticked and shows its "clone_" icon. Once unlocked, nothing changes, so the XML icon and
     * the saved tick apply.
     */
    private void initiateCheckBoxPreference(final CheckBoxPreference checkbox,
            final int index, final String istrIcon) {
        // The assignment inside the condition is deliberate. It copies the stored lock flag into
        // locked[index] and tests it in one step. The default of true means a fresh install
        // starts with every option locked.
        if (locked[index] = mSettings.getBoolean(lockKeys[index], true)) {
            checkbox.setChecked(false);

            checkbox.setIcon(getResources().getIdentifier("clone_" + istrIcon,
                    "drawable", context.getPackageName()));
            // Writing the flag back stores the default true explicitly on first launch.
            editor.putBoolean(lockKeys[index], locked[index]);
            editor.apply();
        }
    }

    // Creates clone Preference, which is overlay of the locked ImageListPreference
    private void createClone(final ImageListPreference prefImageList,
            final int index, final String istrIcon) {

        // Reads the flag, with true as the default, and writes it back so the key exists in
        // "mysettings" from the first launch.
        locked[index] = mSettings.getBoolean(lockKeys[index], true);
        editor.putBoolean(lockKeys[index], locked[index]);
        editor.apply();
        // The clone is a plain Preference that copies the original's title, summary and order and
        // takes key lockKeys[index]. Equal order puts it where the original was, and its key is
        // what onPreferenceClick switches on.
        Preference prefClone = new Preference(this);
        if (locked[index]) {

            prefClone.setIcon(getResources().getIdentifier("clone_" + istrIcon,
                    "drawable", getPackageName()));
            prefClone.setTitle(prefImageList.getTitle());
            prefClone.setSummary(prefImageList.getSummary());
            prefClone.setOrder(prefImageList.getOrder());
            prefClone.setKey(lockKeys[index]);

            getPreferenceScreen().addPreference(prefClone);
            getPreferenceScreen().removePreference(prefImageList);

            prefClone.setOnPreferenceClickListener(this);
        } else {

            // When unlocked, the original is added back. Removing the clone, which was never
            // added, has no effect.
            getPreferenceScreen().addPreference(prefImageList);
            getPreferenceScreen().removePreference(prefClone);

        }
    }

    /**
     * Same as the image-list clone, except that the clone's summary is the prefNone string rather
     * than the original's summary.
     */
    private void createClone(final PreferenceScreen preference,
            final int index, final String istrIcon) {

        locked[index] = mSettings.getBoolean(lockKeys[index], true);
        editor.putBoolean(lockKeys[index], locked[index]);
        editor.apply();
        Preference prefClone = new Preference(this);
        if (locked[index]) {

            prefClone.setIcon(getResources().getIdentifier("clone_" + istrIcon,
                    "drawable", getPackageName()));
            prefClone.setTitle(preference.getTitle());
            prefClone.setSummary(R.string.prefNone);
            prefClone.setOrder(preference.getOrder());
            prefClone.setKey(lockKeys[index]);

            getPreferenceScreen().addPreference(prefClone);
            getPreferenceScreen().removePreference(preference);

            prefClone.setOnPreferenceClickListener(this);
        } else {

            getPreferenceScreen().addPreference(preference);
            getPreferenceScreen().removePreference(prefClone);

        }
    }

    /**
     * Slider version: one clone without a summary stands in for both the category and its slider.
     */
    private void createClone(final PreferenceCategory prefCategory,
            final SeekBarPreference prefSeekBar, final int index,
            final String istrIcon) {

        locked[index] = mSettings.getBoolean(lockKeys[index], true);
        editor.putBoolean(lockKeys[index], locked[index]);
        editor.apply();
        Preference prefClone = new Preference(this);
        if (locked[index]) {

            prefClone.setIcon(getResources().getIdentifier("clone_" + istrIcon,
                    "drawable", context.getPackageName()));
            prefClone.setTitle(prefCategory.getTitle());
            // The order is copied from the category, so the clone sits where the category header
            // was.
            prefClone.setOrder(prefCategory.getOrder());
            prefClone.setKey(lockKeys[index]);

            getPreferenceScreen().addPreference(prefClone);
            getPreferenceScreen().removePreference(prefCategory);
            // Both are removed from the root screen, so neither shows while locked. The matching
            // setAlertDialog adds both back.
            getPreferenceScreen().removePreference(prefSeekBar);

            prefClone.setOnPreferenceClickListener(this);

        } else {
            getPreferenceScreen().addPreference(prefCategory);
            getPreferenceScreen().addPreference(prefSeekBar);
            getPreferenceScreen().removePreference(prefClone);
        }
    }

    /**
     * Builds the drawable name from the prefix and the current value. getIdentifier returns 0 for
     * an unknown name, and if loading that id throws Resources.NotFoundException, ic_acs is used
     * instead.
     */
    public void selectIcon(final ImageListPreference preference, String iconPrefix) {
        try {
            preference.setIcon(getResources().getIdentifier(
                    iconPrefix + preference.getValue(), "drawable",
                    getPackageName()));
        } catch (Resources.NotFoundException e) {

            preference.setIcon(R.drawable.ic_acs);
        }

    }

    /**
     * Marks the coming pause as intended when a video is loaded, because the full-screen video
     * pauses the activity, so onPause skips the interstitial.
     */
    public void dialogItemLookAd() {
        // With no video loaded, the flag stays false and showRewardedVideo returns at once, so the
        // next ordinary pause still shows an interstitial.
        bIsUrl = rewardedAd != null;
        showRewardedVideo();

    }

    /**
     * Loads one interstitial. Its callbacks clear the field after it is dismissed or fails to
     * show, so showInterstitial finds null and starts a fresh load rather than showing the same ad
     * twice.
     */
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, AD_UNIT_ID_INTERSTITIAL, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(
                                    AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAd = null;

                    }
                });

    }


    /**
     * Starts a load only while no video is held. isLoading is true from the request until either
     * callback runs. A failed load leaves rewardedAd null and asks the user to check the
     * connection.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    this,
                    AD_UNIT_ID_REWARDED_VIDEO,
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;

                            isLoading = false;
                            // This toast appears after every failed load, including reloads
                            // started after a video closes.
                            Toast.makeText(Preferences.this,
                                    R.string.toastCheckInternetConnection,
                                    Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(TAG, "onAdLoaded");

                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * Shows the held video. Every outcome clears rewardedAd and starts the next load, so one video
     * is never shown twice. The reward callback is the only place that adds keys.
     */
    private void showRewardedVideo() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {



                    @Override
                    public void onAdShowedFullScreenContent() {

                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }



                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        Log.d(TAG, "onAdFailedToShowFullScreenContent");
                        // The ad object is released whether showing fails or the ad is dismissed,
                        // and a new load starts. No video paused the activity.
                        rewardedAd = null;
                        bIsUrl = false;
                        loadRewardedAd();

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.

                        rewardedAd = null;



                        Log.d(TAG, "onAdDismissedFullScreenContent");
                        // Starts loading the next video as soon as this one closes.
                        loadRewardedAd();
                    }
                });

        rewardedAd.show(
                this,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        Log.d("TAG", "The user earned the reward.");
                        bUserEarnedReward = true;

                        // Each reward adds one key, so 2 becomes 3. The new balance is saved and
                        // shown at once and does not depend on onPause running.
                        iKeyCount++;
                        editor.putInt(prefKeyCount, iKeyCount);
                        editor.putInt(prefBonusCount, iBonusCount);
                        editor.apply();
                        keyCount.setText("x  " + iKeyCount);


                    }
                });
    }

    /**
     * Shows a loaded interstitial. If none is ready, it only starts a load, so nothing appears on
     * this pause.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise reload the ad.
        if (interstitialAd != null) {
            interstitialAd.show(Preferences.this);
        } else if (interstitialAd == null) {
            loadAd();

        }
    }

    /**
     * Leaving the screen shows an interstitial unless bIsUrl marks the pause as caused by a link
     * or a video. The flag is cleared here, so it covers one pause only.
     */
    @Override
    protected void onPause() {
        if (bIsUrl) {
            bIsUrl = false;

        } else {
            showInterstitial();

        }

        super.onPause();

        // The counters are saved on every pause, catching any change made since the last write.
        editor.putInt(prefBonusCount, iBonusCount);

        editor.putInt(prefKeyCount, iKeyCount);
        editor.apply();
    } // end onPause

    /**
     * Reloads each counter from "mysettings" only when a value is stored; otherwise the static
     * value stays, so a fresh install keeps its 3 keys.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mSettings.contains(prefBonusCount)) {
            iBonusCount = mSettings.getInt(prefBonusCount, 0);
        }

        if (mSettings.contains(prefKeyCount)) {
            iKeyCount = mSettings.getInt(prefKeyCount, 3);
            keyCount.setText("x  " + iKeyCount);
        }
    } // end onResume

} // end class
