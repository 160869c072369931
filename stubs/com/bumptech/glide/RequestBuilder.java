// Stand-in for Glide's RequestBuilder: loads a drawable resource id, or a file or content Uri or a file path, at once through the platform into a view or a target; an http(s) address, or nothing, leaves them as they are.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RequestBuilder<TranscodeType> {

    private final Context context;
    private final Class<TranscodeType> resourceClass;
    private Object model;

    RequestBuilder(Context context, Class<TranscodeType> resourceClass) {
        this.context = context;
        this.resourceClass = resourceClass;
    }

    public RequestBuilder<TranscodeType> load(String string) {
        model = string;
        return this;
    }

    RequestBuilder<TranscodeType> load(Integer resourceId) {
        model = resourceId;
        return this;
    }

    RequestBuilder<TranscodeType> load(Uri uri) {
        model = uri;
        return this;
    }

    /**
     * Each into decodes again with no memory or disk cache, unlike Glide, which caches loaded
     * resources.
     */
    public void into(ImageView view) {
        Object resource = resource();
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else if (resource != null) {
            view.setImageDrawable((Drawable) resource);
        }
    }

    @SuppressWarnings("unchecked")
    public void into(SimpleTarget<TranscodeType> target) {
        Object resource = resource();
        if (resource != null) {
            target.onResourceReady((TranscodeType) resource, null);
        }
    }

    // The loaded Bitmap or Drawable, as asked for, or null when the model can't be loaded here.
    private Object resource() {
        Drawable drawable = null;
        if (model instanceof Integer) {
            drawable = context.getDrawable((Integer) model);
        } else {
            Bitmap bitmap = decode();
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        if (drawable == null || resourceClass != Bitmap.class) {
            return drawable;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap decode() {
        Uri uri = null;
        if (model instanceof Uri) {
            uri = (Uri) model;
        } else if (model instanceof String) {
            String text = (String) model;
            uri = text.contains(":") ? Uri.parse(text) : Uri.fromFile(new File(text));
        }
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        try {
            InputStream in;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
                in = context.getContentResolver().openInputStream(uri);
            } else {
                return null;
            }
            try {
                // Decodes at the image's full size, whereas Glide by default downsamples to the
                // size of the target.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
