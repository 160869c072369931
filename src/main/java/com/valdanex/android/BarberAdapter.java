/*
 * Binds Barber records from a Firestore query into rows that show a thumbnail and two lines of
 * text, and opens the detail screen for the tapped barber. Inflating rows, loading images and
 * starting the screen all go through the menu field.
 */
package com.valdanex.android;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valdanex.android.holder.ImageTextHolder;
import com.valdanex.android.model.Barber;
import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;

class BarberAdapter extends FirestoreRecyclerAdapter<Barber, ImageTextHolder> {

    /**
     * The constructor does not set this. It must be assigned before the adapter creates or binds
     * any row, because both callbacks use it.
     */
    MainMenu menu;

    protected BarberAdapter() {
        super(null);
    }

    @Override
    public ImageTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = menu.getLayoutInflater().inflate(R.layout.ligne_barber,
                parent, false);
        return new ImageTextHolder(view);
    }

    @Override
    protected void onBindViewHolder(ImageTextHolder holder, int position,
                        Barber barber) {

        Glide.with(menu).load(barber.getThumb()).into(holder.imageView);
        holder.text1View.setText(barber.getCoiffeur());
        holder.text2View.setText(barber.getCoiffeurType());

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.startActivity(new Intent(menu.getApplicationContext(), MainCoiffeurDetail.class)
                        .putExtra("barber", barber));
            }
        });
    }
}
