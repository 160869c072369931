/*
 * Holds the two text views of a simple row and forwards clicks to a ViewActionListener with the
 * row's adapter position.
 */
package com.valdanex.android.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.ViewActionListener;

public class TextPairHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView text1View,text2View;
    public ViewActionListener listener;
    public TextPairHolder(View view) {
        super(view);
        text1View = view.findViewById(R.id.tv_text1);
        text2View = view.findViewById(R.id.tv_text2);
    }



    @Override
    public void onClick(View v) {
        // Reads the adapter position at the moment of the click, which can be NO_POSITION (-1).
        listener.onViewAction(v, getAdapterPosition(),false);
    }
}
