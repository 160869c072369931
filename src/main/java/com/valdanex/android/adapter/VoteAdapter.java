/*
 * Holder base for vote rows: the holder looks up three text views, a rating bar and a text view
 * used as an icon. Row count, creation and binding all come from subclasses, since the constructor
 * keeps neither argument.
 */
package com.valdanex.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.model.Vote;

import java.util.List;

/**
 * Classe contenant les vues d'une ligne
 */
public abstract class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.VoteViewHolder> {
    
    public VoteAdapter(Context context, List<Vote> votes) {
    }

    public class VoteViewHolder extends RecyclerView.ViewHolder{

        public TextView text1;
        public TextView text2;
        public TextView text3;
        /**
         * A TextView, not an ImageView; findViewById's generic result is cast to this type on
         * assignment, so tv_icon must be a TextView in the layout or a ClassCastException follows.
         */
        public TextView icon;
        public RatingBar ratingBar;

        public VoteViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.tv_text1);
            text2 = itemView.findViewById(R.id.tv_text2);
            text3 = itemView.findViewById(R.id.tv_text3);
            // Each field is left null when its id is missing from the inflated row layout, since
            // findViewById returns null in that case.
            ratingBar = itemView.findViewById(R.id.rating);

            ImageView ivServiceItem = itemView.findViewById(R.id.iv_image);
            CardView cardServiceItem = itemView.findViewById(R.id.cv_image);
            LinearLayout linearClick = itemView.findViewById(R.id.llay_click);
            ImageView ivMore= itemView.findViewById(R.id.iv_more);
            icon  = itemView.findViewById(R.id.tv_icon);
        }
    }
}
