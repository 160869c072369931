/*
 * Caches two text views, an image and a clickable layout of one row, and passes clicks on to a
 * ViewActionListener with the row's adapter position.
 */
package com.valdanex.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.ViewActionListener;

public class ImageTextHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView text1View,text2View;
    public ImageView imageView;
    public LinearLayout clickLayout;
    public ViewActionListener listener;
    public ImageTextHolder(View view) {
        super(view);
        text1View = view.findViewById(R.id.tv_text1);
        text2View = view.findViewById(R.id.tv_text2);
        imageView = view.findViewById(R.id.iv_image);
        clickLayout = view.findViewById(R.id.llay_click);
    }


    @Override
    public void onClick(View v) {
        // listener must be assigned by whoever creates the holder. The position is read at click
        // time, so it follows moves made after the row was bound.
        listener.onViewAction(v, getAdapterPosition(),false);
    }
}
