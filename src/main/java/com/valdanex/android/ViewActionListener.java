/*
 * Callback for an action on a view at a position, with a checked flag.
 */
package com.valdanex.android;

import android.view.View;

public interface ViewActionListener
{
    public void onViewAction(View view, int position, boolean isChecked);
}
