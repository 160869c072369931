// Stand-in for the card slider's view: the slider pager (ViewPager2), usable from layouts.
package com.github.islamkhsh;

import android.content.Context;
import android.util.AttributeSet;

import com.github.islamkhsh.i.ViewPager2;

public class CardSliderViewPager extends ViewPager2 {

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
