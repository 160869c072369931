/*
 * Feeds slider images to a card slider: each page is inflated from ligne_image_slider, and Glide
 * fills its ImageView from the item's slider value. The page count is fixed at five whatever the
 * list size, so the list passed in must hold at least five items.
 */
package com.valdanex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.model.SliderItem;
import com.github.islamkhsh.CardSliderAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Adapter pour le slider
 */
public class SliderAdapter extends CardSliderAdapter<SliderAdapter.SliderViewHolder> {

    private Context context;
    private ArrayList<SliderItem> slides;

    public SliderAdapter(Context context, ArrayList<SliderItem> slides) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ligne_image_slider, parent, false);
        return new SliderViewHolder(view);
    }

    // Remplir l'image
    @Override
    public void bindVH(SliderViewHolder viewHolder, int position) {
        SliderItem item = slides.get(position);
        // These reads index 0 to 4 directly on every bind, so binding throws
        // IndexOutOfBoundsException if the list has fewer than five entries.
        slides.get(0).getSlider_id();
        slides.get(1).getSlider_id();
        slides.get(2).getSlider_id();
        slides.get(3).getSlider_id();
        slides.get(4).getSlider_id();
        // Glide loads asynchronously and ties the request to the context's lifecycle; loading into
        // the same recycled ImageView replaces its earlier request.
        Glide.with(context).load(item.getSlider()).into(viewHolder.imageView);
    }

    // Afficher les 5 sliders
    @Override
    public int getItemCount() {
        return 5;
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }
}
