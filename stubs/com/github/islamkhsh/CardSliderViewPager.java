// Stand-in for the card slider's view: the slider pager (f_2), usable from layouts.
package com.github.islamkhsh;

import android.content.Context;
import android.util.AttributeSet;

import com.github.islamkhsh.i.f_2;

public class CardSliderViewPager extends f_2 {

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
