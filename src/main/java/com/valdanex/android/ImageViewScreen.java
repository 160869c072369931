/*
 * Shows one image full screen on a black status bar. The launching intent supplies the image
 * source. Glide loads it as a bitmap and puts it in a custom image view, and the back icon closes
 * the screen.
 */
package com.valdanex.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valdanex.android.settings.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageViewScreen extends AppCompatActivity {

    private Bitmap bitmap;
    private LinearLayout layoutClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_screen);
        AppUtils.applyStatusBarColor(this, getWindow(), android.R.color.black);

        layoutClick = findViewById(R.id.llay_click);

        final ZImageView imageView = findViewById(R.id.imageView);
        // The launching intent must carry an "image" string extra, which Glide then loads as its
        // source.
        String image = getIntent().getExtras().getString("image");

        // The application context is used, so the load is not tied to this activity's lifecycle.
        RequestBuilder<Bitmap> requestManager = Glide.with(getApplicationContext()).asBitmap();
        requestManager.load(image);

        requestManager.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The loaded bitmap is kept in a field as well as shown, so it outlives this
                // callback.
                bitmap = resource;
                imageView.setImageBitmap(bitmap);

            }
        });

        layoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity returns to whichever screen opened it.
                finish();
            }
        });

    }

}
