package com.syrotix.bridenix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The tab bar of the current route: a row of radio buttons, coloured by the screens themselves.
 */
public class SegmentedGroup extends RadioGroup {

    /**
     * Only the layout-inflation constructor exists, so this group can be declared in XML but not
     * built in code from a context alone.
     */
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
