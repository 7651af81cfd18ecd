/*
 * Checks the settings screen by driving Preferences through SettingsHost and reading the saved
 * files, dialogs, toasts and started intents. freshInstall runs before each test, clearing the
 * static rewarded ad, turning ad fill off and seeding a balance of 3 before a new host is built;
 * each test opens the screen itself, some after changing the balance or fill first. The balance
 * lives under counter in mysettings and chosen options in the preferences file, so assertions read
 * those files directly.
 */
package com.obvario.forestwaterfall.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's jobs, through Preferences as the wallpaper picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private SettingsHost host;

    @Before
    public void freshInstall() {
        // Statics outlive a test in the sandbox: start each one as a fresh install with 3 keys.
        Preferences.rewardedAd = null;
        // Ad fill off means no ad loads unless a test turns it on before open.
        AdRequest.setFillForTest(false);
        keys(3);
        host = new SettingsHost();
    }

    @After
    public void noAds() {
        // Reset again afterwards, since the setting is static and outlives the test.
        AdRequest.setFillForTest(false);
    }

    /**
     * Writes the balance under counter in mysettings; the tests that change it call this before
     * open.
     */
    private static void keys(int keys) {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .edit().putInt("counter", keys).commit();
    }

    private static SharedPreferences saved(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key isn't on the screen; the cast fails for a row that isn't a check box.
     */
    private CheckBoxPreference box(String key) {
        return (CheckBoxPreference) host.screen.findPreference(key);
    }

    private String dialogTitle() {
        // Throws when no dialog is showing.
        return shadowOf((AlertDialog) SettingsHost.dialog()).getTitle().toString();
    }

    private String started() {
        // Takes the next started intent off the shadow's queue, so each call consumes one.
        return shadowOf(host.screen).getNextStartedActivity().getData().toString();
    }

    @Test
    public void openShowsWelcomeOnceKeysAndLockedOptions() {
        // A fresh open shows Welcome, the balance in the action bar and clone_ icons on locked
        // rows; sbStars is absent while a row keyed 12 shows clone_starsblink.
        host.open();
        assertEquals("Welcome", dialogTitle());
        assertEquals("x  3", host.screen.keyCount.getText().toString());
        assertEquals("clone_bird", SettingsHost.iconName(box("cbBird").getIcon()));
        assertNull(host.screen.getPreferenceScreen().findPreference("sbStars"));
        assertEquals("clone_starsblink", SettingsHost.iconName(host.screen.findPreference("12").getIcon()));

        // Once dismissed, Welcome doesn't come back on a reopen.
        SettingsHost.dialog().dismiss();
        host.step("reopen");
        assertNull(SettingsHost.dialog());
    }

    @Test
    public void freeBackgroundIsTakenOthersAskToOpenAll() {
        // Four keys, the count the Open all message then names.
        keys(4);
        host.open();
        host.step("tap imageList");
        // Item 6 is free: it saves "6", turns automatic background off with a toast, and the
        // summary follows.
        host.step("choose 6");
        assertEquals("6", saved("preferences").getString("imageList", null));
        assertFalse(saved("preferences").getBoolean("cbOnOffAutoTime", true));
        assertEquals("Automatic background is off", ShadowToast.getTextOfLatestToast());
        assertEquals("Late afternoon", host.screen.findPreference("imageList").getSummary());

        host.step("tap imageList");
        // Item 9 is locked: a dialog offers to open all backgrounds and the saved choice stays 6.
        host.step("choose 9");
        assertEquals("Open all backgrounds", dialogTitle());
        assertEquals("Open this option for keys: 4", shadowOf((AlertDialog) SettingsHost.dialog()).getMessage());
        assertEquals("6", saved("preferences").getString("imageList", null));
    }

    @Test
    public void openLockedOptionSpendsOneKey() {
        host.open();
        host.step("tap cbBird");
        // Opening spends one key, 3 to 2; the mysettings flag "1" turns false, the box is on and
        // its icon goes from clone_bird to ic_bird.
        host.step("press Open");
        assertEquals(2, saved("mysettings").getInt("counter", -1));
        assertFalse(saved("mysettings").getBoolean("1", true));
        assertTrue(saved("preferences").getBoolean("cbBird", false));
        assertEquals("ic_bird", SettingsHost.iconName(box("cbBird").getIcon()));
        assertEquals("x  2", host.screen.keyCount.getText().toString());

        // Once open, a tap toggles the box without a dialog.
        host.step("tap cbBird");
        assertFalse(box("cbBird").isChecked());
        assertNull(SettingsHost.dialog());
    }

    @Test
    public void cancelOrGetKeyUnticksAndKeepsTheLock() {
        host.open();
        host.step("tap cbEagle");
        // Cancel on one locked box and Get key without fill on another both leave it unticked,
        // spend nothing and keep flag "3" true.
        host.step("cancel");
        host.step("tap cbTree");
        host.step("press Get key");
        assertFalse(box("cbEagle").isChecked());
        assertFalse(box("cbTree").isChecked());
        assertTrue(saved("mysettings").getBoolean("3", false));
        assertEquals(3, saved("mysettings").getInt("counter", -1));
    }

    @Test
    public void openLockedSliderShowsItAndSavesAnInt() {
        host.open();
        // Opening row 12 removes it and puts pcStars on the top level, whose slider then saves.
        host.step("tap 12");
        host.step("press Open");
        assertNull(host.screen.findPreference("12"));
        assertEquals(host.screen.getPreferenceScreen(), host.screen.findPreference("pcStars").getParent());
        host.step("slide sbStars 9");
        // getInt throws ClassCastException on any other stored type, so this pins the int.
        assertEquals(9, saved("preferences").getInt("sbStars", -1));
        assertEquals(2, saved("mysettings").getInt("counter", -1));
        assertFalse(saved("mysettings").getBoolean("12", true));
    }

    @Test
    public void openAllBackgroundsForFourKeys() {
        keys(4);
        host.open();
        host.step("tap cbOpenedAllBackgrounds");
        // All four keys go and the row leaves the screen; item 9 then saves without a dialog.
        host.step("press Open");
        assertEquals(0, saved("mysettings").getInt("counter", -1));
        assertTrue(saved("preferences").getBoolean("cbOpenedAllBackgrounds", false));
        assertNull(host.screen.getPreferenceScreen().findPreference("cbOpenedAllBackgrounds"));

        host.step("tap imageList");
        host.step("choose 9");
        assertEquals("9", saved("preferences").getString("imageList", null));
    }

    @Test
    public void notEnoughKeysOffersKeyAndPro() {
        // With zero keys a locked box brings Not enough keys, stays unticked, and Buy Pro starts a
        // view of the Pro app's page.
        keys(0);
        host.open();
        host.step("tap cbBalloons");
        assertEquals("Not enough keys", dialogTitle());
        assertEquals("You have keys: 0.\nYou need keys: 1.\nWatch a video to get a key, or buy the Pro version with everything open.",
                shadowOf((AlertDialog) SettingsHost.dialog()).getMessage());
        assertFalse(box("cbBalloons").isChecked());
        host.step("press Buy Pro");
        assertEquals("http://play.google.com/store/apps/details?id=com.obvario.forestwaterfall.pro", started());
    }

    @Test
    public void keyBalanceDialogFromTheActionBar() {
        host.open();
        // The custom action-bar view opens the balance dialog.
        host.step("bar");
        assertEquals("Your keys: 3", dialogTitle());
    }

    @Test
    public void watchingALoadedVideoEarnsOneKey() {
        // Fill on before open so a video is ready; Get key then adds one key, saved and shown.
        AdRequest.setFillForTest(true);
        host.open();
        host.step("bar");
        host.step("press Get key");
        assertEquals(4, saved("mysettings").getInt("counter", -1));
        assertEquals("x  4", host.screen.keyCount.getText().toString());
    }

    @Test
    public void withoutAVideoNothingIsEarnedAndTheConnectionToastShows() {
        host.open();
        // Without fill the connection toast shows on open and Get key adds nothing.
        assertEquals("No video available. Check your internet connection.", ShadowToast.getTextOfLatestToast());
        host.step("bar");
        host.step("press Get key");
        assertEquals("x  3", host.screen.keyCount.getText().toString());
    }

    private boolean interstitialShown() {
        // The interstitial is seen only through its log line under tag TAG.
        return ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("The ad was shown."));
    }

    @Test
    public void interstitialWhenLeavingButNotForALink() {
        AdRequest.setFillForTest(true);
        host.open();
        // Leaving right after a link row shows no interstitial; leaving again after coming back
        // does.
        host.step("tap keyGetNew");
        host.step("leave");
        assertFalse(interstitialShown());
        host.step("back");
        host.step("leave");
        assertTrue(interstitialShown());
    }

    @Test
    public void linksOpenTheAppFirstAndTheBrowserOnFailure() {
        // An app for market: links only in this test; keyGetApp0 opens as market:, while keyFB
        // starts an http link, the scheme the host's browser handles.
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Store");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, market);
        host.open();
        host.step("tap keyGetApp0");
        assertEquals("market://details?id=com.obvario.mountainscenery.free", started());
        host.step("tap keyFB");
        assertEquals("http://www.facebook.com/ExampleStudio", started());
    }

    @Test
    public void togglesToastAndScrollSpeedShowsItsChoice() {
        host.open();
        host.step("tap cbOnOffAutoTime");
        assertEquals("Automatic background is off", ShadowToast.getTextOfLatestToast());
        host.step("tap cbInvertParallax");
        assertEquals("Rotate your device to see the change", ShadowToast.getTextOfLatestToast());
        // choose 2 saves the string "2", and summary and icon follow the pick.
        host.step("tap imageListScrollSpeed");
        host.step("choose 2");
        assertEquals("2", saved("preferences").getString("imageListScrollSpeed", null));
        assertEquals("Fast", host.screen.findPreference("imageListScrollSpeed").getSummary());
        assertEquals("scrollingspeed2", SettingsHost.iconName(host.screen.findPreference("imageListScrollSpeed").getIcon()));
    }

    @Test
    public void keyBalanceKeptAcrossPauseAndResume() {
        host.open();
        // The spent key survives leave and back and a full reopen, and the opened icon stays.
        host.step("tap cbRainbow");
        host.step("press Open");
        host.step("leave");
        host.step("back");
        assertEquals("x  2", host.screen.keyCount.getText().toString());
        host.step("reopen");
        assertEquals("x  2", host.screen.keyCount.getText().toString());
        assertEquals("ic_rainbow", SettingsHost.iconName(box("cbRainbow").getIcon()));
    }

    @Test
    public void exactBalanceIsEnoughToOpen() {
        // A balance of exactly 1 opens a one-key option, leaving 0.
        keys(1);
        host.open();
        host.step("tap 14");
        assertEquals("Night darkness", dialogTitle());
        host.step("press Open");
        assertEquals(0, saved("mysettings").getInt("counter", -1));
    }
}
