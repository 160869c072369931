/*
 * Checks ImageViewScreen's zoomable image view under Robolectric by writing a 40 by 20 PNG,
 * opening the screen on its file URI and feeding it hand-built touch events. touch() builds each
 * event, and pinch() and drag() compose gestures from it. matrix() reads the image matrix, whose
 * scale and translation values the assertions compare with the fitted starting state.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class ImageViewScreenTest extends AppTest {

    /**
     * Event time, advanced 20 ms per event so the gesture's events stay in time order.
     */
    private long time;
    private ZImageView view;

    /** Opens the viewer on a 40x20 picture kept as a file, as Storage's download URL names it. */
    private ImageViewScreen open() throws Exception {
        File file = new File(context().getCacheDir(), "coiffeur.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewScreen screen = start(ImageViewScreen.class,
                new Intent(context(), ImageViewScreen.class).putExtra("image", Uri.fromFile(file).toString()));
        view = screen.findViewById(R.id.imageView);
        return screen;
    }

    /** Sends a touch event with one pointer per (x, y) pair. */
    private void touch(int action, float... xy) {
        // Coordinates come as x, y pairs, so the pointer count is half the array length; each
        // pointer's id is its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Two fingers on a vertical line through x=160, drawn apart from a 200 px span to the given ones. */
    private void pinch(float... spans) {
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        // The pointer-index bits mark index 1 as the finger going down; the two fingers start 200
        // px apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 100, 160, 300);
        for (float span : spans) {
            touch(MotionEvent.ACTION_MOVE, 160, 100, 160, 100 + span);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 100, 160, 100 + spans[spans.length - 1]);
        touch(MotionEvent.ACTION_UP, 160, 100);
    }

    private void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
    }

    private float[] matrix() {
        float[] values = new float[9];
        // getValues fills the nine entries row by row; MSCALE_X is the horizontal scale and
        // MTRANS_X the horizontal shift.
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void showsTheImageFittedThenPinchZoomsAndDrags() throws Exception {
        ImageViewScreen screen = open();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
        // The fitted scale is the smaller of the two axis ratios, so the whole 40 by 20 picture
        // fits in the view.
        float fit = Math.min(view.getWidth() / 40f, view.getHeight() / 20f);
        assertEquals(fit, matrix()[Matrix.MSCALE_X], 0.01f);

        pinch(400, 600);
        // Spans 400 then 600 leave the scale at fit times 1.5, the ratio of the last two spans,
        // 600 over 400.
        assertEquals(fit * 1.5f, matrix()[Matrix.MSCALE_X], 0.01f);
        float x = matrix()[Matrix.MTRANS_X];
        drag(-30, 0);
        // Once zoomed, a 30 px drag to the left shifts the image by exactly 30 px.
        assertEquals(x - 30, matrix()[Matrix.MTRANS_X], 0.01f);

        screen.findViewById(R.id.iv_backButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void zoomStopsAtFourTimesAndAFittedImageDoesNotMove() throws Exception {
        open();
        float[] fitted = matrix();
        drag(-30, -30);
        // While the image is fitted, a drag leaves both translations unchanged.
        assertEquals(fitted[Matrix.MTRANS_X], matrix()[Matrix.MTRANS_X], 0f);
        assertEquals(fitted[Matrix.MTRANS_Y], matrix()[Matrix.MTRANS_Y], 0f);

        pinch(400, 4000);
        // The span ratio 4000 over 400 is 10, but the scale ends at four times the fitted scale.
        assertEquals(fitted[Matrix.MSCALE_X] * 4, matrix()[Matrix.MSCALE_X], 0.01f);
    }
}
