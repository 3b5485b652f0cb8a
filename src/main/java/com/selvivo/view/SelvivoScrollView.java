/*
 * A plain ScrollView that only adds the two constructors used from code and from layout inflation.
 */
package com.selvivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the choice article screen (choice_scrollview).
 */
public class SelvivoScrollView extends ScrollView {

    public SelvivoScrollView(Context context) {
        super(context);
    }

    public SelvivoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
