/*
 * Caches three text views, an image and a clickable layout of one row, and passes clicks on to a
 * ViewActionListener along with the row's adapter position.
 */
package com.valdanex.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.ViewActionListener;

public class TextImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView text1View,text2View,text3View;
    public ImageView imageView;
    public LinearLayout clickLayout;
    public ViewActionListener listener;
    public TextImageHolder(View view) {
        super(view);
        text1View = view.findViewById(R.id.tv_text1);
        text2View = view.findViewById(R.id.tv_text2);
        text3View = view.findViewById(R.id.tv_text3);
        imageView = view.findViewById(R.id.iv_image);
        clickLayout = view.findViewById(R.id.llay_click);
    }


    @Override
    public void onClick(View v) {
        // listener is a public field with no default, so it must be set before clicks can be
        // handled. The false argument is constant for this holder.
        listener.onViewAction(v, getAdapterPosition(),false);
    }
}
