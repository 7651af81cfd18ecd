/*
 * Drives the Preferences activity under Robolectric the way the system and a person would, and
 * reports what it shows. The constructor registers an activity for http and https views and makes
 * the shadow application check that started intents resolve; open builds the activity through
 * setup and idles the main looper. step parses one command, dispatches it to a tap, a dialog
 * action, a slide or a lifecycle move, and idles after it, while describe renders the preference
 * tree, the showing dialog, any new toast, started intents and both preference files. Every method
 * but the static ones needs open to have run first.
 */
package com.obvario.forestwaterfall.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;

/**
 * The system's and the person's part for the settings screen: opens Preferences as the wallpaper
 * picker does, taps rows, presses dialog buttons, leaves and comes back, and tells what the screen
 * shows. The device has a browser, but no store app and no Facebook app.
 */
public class SettingsHost {
    /**
     * Both fields are replaced on every open, including reopen, and stay null before the first
     * one.
     */
    public ActivityController<Preferences> controller;
    public Preferences screen;
    /**
     * Number of toasts already reported, so describe prints a toast only once, when the count has
     * grown.
     */
    private int toasts;

    public SettingsHost() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checks on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);
    }

    /** Opens the screen, as the wallpaper picker's settings button does. */
    public SettingsHost open() {
        // setup runs create, start, postCreate, resume and visible on the new activity.
        controller = Robolectric.buildActivity(Preferences.class).setup();
        screen = controller.get();
        // Runs main-looper work posted during creation, such as dialogs, so describe sees it.
        idle();
        return this;
    }

    /** One step: tap KEY | bar | press LABEL | cancel | choose N | slide KEY N | leave | back | reopen */
    public void step(String step) {
        // Splits off only the command word; the rest stays whole so labels with spaces, such as
        // "Get key", reach press intact.
        String[] w = step.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap":
                tap(arg);
                break;
            case "bar":
                screen.getActionBar().getCustomView().performClick();
                break;
            case "press":
                press(arg);
                break;
            case "cancel":
                // dialog() returns null when none is showing, so cancel, choose and press fail
                // without a dialog on screen.
                dialog().cancel();
                break;
            case "choose":
                // The index counts from 0 in the dialog's item list, and the shadow clicks that
                // item as a tap would.
                shadowOf((AlertDialog) dialog()).clickOnItem(Integer.parseInt(arg));
                break;
            case "slide":
                // The argument is KEY then N, for example "slide sbStars 9".
                slide(arg.split("\\s+")[0], Integer.parseInt(arg.split("\\s+")[1]));
                break;
            case "leave":
                // leave pauses and stops without destroying, so back restarts and resumes the same
                // activity instance.
                controller.pause().stop();
                break;
            case "back":
                controller.restart().resume();
                break;
            case "reopen":
                // reopen destroys the activity and builds a new one, so only saved state carries
                // across.
                controller.pause().stop().destroy();
                open();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        // Each step ends with the looper idled, so work the step posted has run before describe.
        idle();
    }

    public void tap(String key) {
        ListView list = screen.getListView();
        int row = row(key);
        // The row's view is built fresh from the adapter and passed with its position and id, as a
        // tap on the list delivers it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    /** The position of the row shown with this key. */
    private int row(String key) {
        // Positions are counted over the list's adapter, so a key that isn't shown as a row throws
        // instead of tapping some other row.
        ListAdapter adapter = screen.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) return i;
        }
        throw new IllegalArgumentException("no row shown with key " + key);
    }

    public void press(String label) {
        Dialog dialog = dialog();
        // Buttons are tried in positive, neutral, negative order, the label compared ignoring
        // case; the first visible match is clicked.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE && label.equalsIgnoreCase(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + label);
    }

    public void slide(String key, int value) {
        // The slider row's fresh view is the SeekBar from onCreateView with its listener bound, so
        // setProgress goes through onProgressChanged and persists; a key whose row isn't a SeekBar
        // fails the cast.
        ListView list = screen.getListView();
        ((SeekBar) list.getAdapter().getView(row(key), null, list)).setProgress(value);
    }

    /** The dialog on the screen, or null. */
    public static Dialog dialog() {
        // Only the latest dialog is checked, and one dismissed or cancelled counts as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void idle() {
        // Runs every task due now on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen shows now, and what is saved. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        // keyCount is the screen's action-bar label for the balance, for example "x  3".
        out.append("action bar: ").append(screen.keyCount.getText()).append('\n');
        rows(screen.getPreferenceScreen(), "  ", out);
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            out.append("dialog: ").append(shadowOf(alert).getTitle());
            // Newlines in the message become spaces so the dialog stays on one output line.
            if (shadowOf(alert).getMessage() != null) out.append(" | ").append(shadowOf(alert).getMessage().toString().replace("\n", " "));
            // Items are read only when the dialog has a list view; otherwise it has none.
            CharSequence[] items = alert.getListView() == null ? new CharSequence[0] : shadowOf(alert).getItems();
            for (int i = 0; i < items.length; i++) out.append(" | ").append(i).append(": ").append(items[i]);
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = alert.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) out.append(" [").append(button.getText()).append(']');
            }
            out.append('\n');
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Intent started;
        while ((started = shadowOf(screen).getNextStartedActivity()) != null) out.append("started: ").append(started.getData()).append('\n');
        // TreeMap orders the entries by key so the output is the same from run to run.
        out.append("preferences: ").append(new TreeMap<>(screen.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll())).append('\n');
        out.append("mysettings: ").append(new TreeMap<>(screen.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getAll())).append('\n');
        return out.toString();
    }

    private void rows(PreferenceGroup group, String indent, StringBuilder out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference row = group.getPreference(i);
            out.append(indent);
            // A row prints as indent, check mark for boxes, "slider KEY = saved value" for sliders
            // (null if nothing saved), title, " - summary", then the icon name.
            if (row instanceof CheckBoxPreference) out.append(((CheckBoxPreference) row).isChecked() ? "[x] " : "[ ] ");
            if (row instanceof SeekBarPreference) out.append("slider ").append(row.getKey()).append(" = ")
                    .append(row.getSharedPreferences().getAll().get(row.getKey()));
            out.append(row.getTitle() == null ? "" : row.getTitle());
            if (row.getSummary() != null) out.append(" - ").append(row.getSummary());
            String icon = iconName(row.getIcon());
            // Icons whose resource name starts with clone_ are marked locked; the tests expect
            // clone_bird on the unopened bird box and ic_bird once opened.
            if (icon != null) out.append(" (").append(icon).append(icon.startsWith("clone_") ? ", locked)" : ")");
            out.append('\n');
            // Groups recurse with two more spaces of indent.
            if (row instanceof PreferenceGroup) rows((PreferenceGroup) row, indent + "  ", out);
        }
    }

    /** The drawable's resource name, for example clone_bird. */
    public static String iconName(Drawable icon) {
        // Null for no icon or one not created from a resource id.
        if (icon == null || shadowOf(icon).getCreatedFromResId() == 0) return null;
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId());
    }

    /** Saves a picture of the screen, with the dialog over it. */
    public void screenshot(File file) throws IOException {
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // The dialog's window is centred over the screen before it is drawn on the same
            // canvas.
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
