/*
 * Shows a preference row as a bare SeekBar and saves its progress as an int under the row's key.
 * The framework loads value through onGetDefaultValue and onSetInitialValue, onCreateView builds
 * the bar with the XML's max, and onBindView puts value on it; each later progress change reaches
 * onProgressChanged, which asks the change listener and then persists the new int.
 */
package com.obvario.forestwaterfall.free;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * A slider row. Its value, from 0 to the XML's android:max, is saved as an int under its key,
 * because the wallpaper reads these keys with getInteger.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Read once from android:max in the inflating attributes, 10 when the XML has none; the bar's
     * range is 0 to max.
     */
    private final int max;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 10);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, so it must be an integer for the cast in
        // onSetInitialValue to hold.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // On a restore, value (still 0 here) is the fallback when nothing is saved under the key;
        // otherwise the XML default is taken without being persisted.
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        SeekBar seekBar = new SeekBar(getContext());
        // Padding is in raw pixels, not dp.
        seekBar.setPadding(48, 32, 48, 32);
        seekBar.setMax(max);
        return seekBar;
    }

    @Override
    protected void onBindView(View view) {
        SeekBar seekBar = (SeekBar) view;
        // The listener is detached while the stored value goes onto the bar, so binding fires no
        // change, then attached again.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and for setProgress calls alike, since fromUser isn't checked. Example:
        // value 3, progress 9, listener accepts, so 9 is kept and persisted; a refused change
        // leaves value and storage as they were.
        if (progress != value && callChangeListener(progress)) {
            value = progress;
            persistInt(value);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
