package com.obvario.forestwaterfall.free;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of named choices (backgrounds, scrolling speeds). Preferences shows the chosen entry's
 * picture as the row's icon.
 */
public class ImageListPreference extends ListPreference {
    /**
     * Only the two-argument constructor exists, so this row can be created only by inflating it
     * from XML.
     */
    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
