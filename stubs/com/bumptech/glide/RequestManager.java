// Stand-in for Glide's RequestManager: starts requests for a drawable or, after asBitmap, a bitmap.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class RequestManager {

    private final Context context;

    /**
     * Keeps only the context, unlike Glide's RequestManager, which also follows the lifecycle and
     * pauses requests.
     */
    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String string) {
        return new RequestBuilder<>(context, Drawable.class).load(string);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<>(context, Drawable.class).load(resourceId);
    }

    public RequestBuilder<Drawable> load(Uri uri) {
        return new RequestBuilder<>(context, Drawable.class).load(uri);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, Bitmap.class);
    }
}
