package com.valdanex.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Window;

import com.valdanex.android.model.Users;

public class AppUtils {




    /**
     * Copies the pixels into a new ARGB_8888 bitmap, so the caller's bitmap is never changed and
     * the blur always gets four bytes per pixel. The int array holds width times height entries,
     * so a 1000x1000 source needs 1,000,000 ints.
     */
    private static Bitmap copyBitmap(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }


    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {

        try {

            // If the copy throws, the trace is printed and the original bitmap is blurred instead.
            bitmap = copyBitmap(bitmap);

        } catch (Exception e) {

            e.printStackTrace();

        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(
                rs,
                bitmap
        );

        Allocation Output = Allocation.createFromBitmap(
                rs,
                output
        );
        // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps above.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(
                rs,
                Element.U8_4(rs)
        );
        script.setInput(input);
        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25. Other values throw.
        script.setRadius(radius);
        script.forEach(Output);
        Output.copyTo(output);
        // The result must be copied into the output bitmap before the RenderScript context is
        // destroyed.
        rs.destroy();
        return output;
    }



    /**
     * Replaces CurrentSession.currentUser with a user rebuilt from the "online_data" preferences.
     * A missing name, first name or phone stays null. A missing country becomes "Togo".
     */
    public static void loadUserSession(Context context){



            SharedPreferences sharedPreferences2 = context.getSharedPreferences("online_data", 0);
            String nom = sharedPreferences2.getString("nom", null);
            String prenom = sharedPreferences2.getString("prenom", null);
            String phone = sharedPreferences2.getString("phone", null);
            String pays = sharedPreferences2.getString("pays", "Togo");
            Users customer = new Users();
            customer.setNom(nom);
            customer.setPhone(phone);
            customer.setPays(pays);
            customer.setPrenom(prenom);
            CurrentSession.currentUser = customer;



    }

    public static void applyStatusBarColor(Context context, Window window, int color){

        // Window.setStatusBarColor exists only from Lollipop on. Older devices keep their status
        // bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(b.f.e.a_2.d(context, color));
        }
    }

}
