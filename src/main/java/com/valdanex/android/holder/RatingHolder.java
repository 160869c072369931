/*
 * Caches the text views and RatingBar of one row and sends clicks to a ViewActionListener with the
 * row's adapter position. Only the fields kept here can be used by binding code after
 * construction.
 */
package com.valdanex.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.ViewActionListener;

public class RatingHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * iconView is a TextView found through tv_icon, so it is filled with TextView calls and not
     * with image setters.
     */
    public TextView text1View,text2View,text3View,iconView;
    public RatingBar ratingBar;
    public ViewActionListener listener;
    public RatingHolder(View view) {
        super(view);
        text1View = view.findViewById(R.id.tv_text1);
        text2View = view.findViewById(R.id.tv_text2);
        text3View = view.findViewById(R.id.tv_text3);
        // The RatingBar must exist in the layout under the id rating, or ratingBar stays null.
        ratingBar = view.findViewById(R.id.rating);
        ImageView imageView = view.findViewById(R.id.iv_image);
        CardView cardView = view.findViewById(R.id.cv_image);
        LinearLayout clickLayout = view.findViewById(R.id.llay_click);
        ImageView moreView = view.findViewById(R.id.iv_more);
        iconView = view.findViewById(R.id.tv_icon);
    }


    @Override
    public void onClick(View v) {
        // Forwards the click with the position the adapter currently holds for this row. That
        // position may be NO_POSITION (-1) if the row is being removed.
        listener.onViewAction(v, getAdapterPosition(),false);
    }
}
