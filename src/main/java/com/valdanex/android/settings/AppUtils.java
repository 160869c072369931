/*
 * Static helpers for dialogs, dates, prices, search text, keyboard, bitmap blur, status bar colour
 * and the session user. Dates are written with STORED_DATE by currentDate and buildDate and turned
 * back into display text by formatDate. loadUserSession reads saved preferences into
 * CurrentSession.currentUser, which other code then reads. blurBitmap first copies its input to
 * ARGB_8888 through copyBitmap, runs a RenderScript blur into a new bitmap, and returns that
 * bitmap.
 */
package com.valdanex.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.valdanex.android.model.Users;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Only static methods. Apart from the date pattern it keeps no state of its own.
 */
public class AppUtils {

    /** The one format dates are stored in; formatDate reads it back. */
    private static final String STORED_DATE = "dd/MM/yyyy";

    /** A dialog with a spinner and the message; the caller shows and dismisses it. */
    public static AlertDialog createProgressDialog(Context context, String message) {
        // Padding values are raw pixels, not dp, so the spacing looks smaller on denser screens.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(48, 48, 48, 48);
        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(48, 0, 0, 0);
        layout.addView(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        // Back presses and outside taps cannot close the dialog, so an explicit dismiss call is
        // the only way out.
        builder.setCancelable(false);
        return builder.create();
    }

    public static void showMessage(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // okListener may be null, in which case the button simply closes the dialog.
        builder.setPositiveButton("OK", okListener);
        builder.show();
    }

    /** Called from onShow: the sheet takes the full width and its whole content height. */
    public static void expandSheet(Context context, BottomSheetDialog sheet) {
        Window window = sheet.getWindow();
        // With no window, nothing is changed.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void launch(Context context, Class<?> activityClass) {
        // A plain explicit intent with no extras or flags.
        context.startActivity(new Intent(context, activityClass));
    }

    /** Thousands grouped with spaces, in the currency of Togo: 1500 gives "1 500 FCFA". */
    public static String formatPrice(Long price) {
        // Example: 1234567 gives "1 234 567 FCFA", 0 gives "0 FCFA" because of the 0 in the
        // pattern, and -1500 gives "-1 500 FCFA". A null price makes DecimalFormat.format throw
        // IllegalArgumentException.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.FRENCH);
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0", symbols).format(price) + " FCFA";
    }

    /** "17/12/2026" gives "17 déc. 2026"; a date that does not parse is returned unchanged. */
    public static String formatDate(String storedDate) {
        // Null in, null out, without touching the parser.
        if (storedDate == null) {
            return null;
        }
        SimpleDateFormat stored = new SimpleDateFormat(STORED_DATE, Locale.FRENCH);
        // With lenient parsing off, "31/02/2026" throws ParseException and comes back as is,
        // instead of rolling over into March.
        stored.setLenient(false);
        try {
            Date date = stored.parse(storedDate);
            return new SimpleDateFormat("d MMM yyyy", Locale.FRENCH).format(date);
        } catch (ParseException e) {
            return storedDate;
        }
    }

    public static String currentDate() {
        // Uses STORED_DATE, so the result can be passed to formatDate as it is.
        return new SimpleDateFormat(STORED_DATE, Locale.FRENCH).format(new Date());
    }

    public static String currentTime() {
        // 24-hour clock with two digits each, e.g. 2:05 pm gives "14:05".
        return new SimpleDateFormat("HH:mm", Locale.FRENCH).format(new Date());
    }

    /** month runs from 1 to 12. */
    public static String buildDate(int year, int month, int day) {
        // Locale.ROOT keeps ASCII digits. buildDate(2026, 3, 7) gives "07/03/2026", matching
        // STORED_DATE so formatDate can read it back.
        return String.format(Locale.ROOT, "%02d/%02d/%04d", day, month, year);
    }

    /** The words lower-cased, one for one (an empty word stays empty). */
    public static List<String> searchKeywords(String[] words) {
        List<String> keywords = new ArrayList<>();
        // A null array or a null entry throws NullPointerException. Duplicate words are kept, one
        // entry each.
        for (String word : words) {
            keywords.add(word.toLowerCase(Locale.ROOT));
        }
        return keywords;
    }

    /** The form a name is searched in: lower-cased, accent marks dropped ("Lomé" gives "lome"). */
    public static String searchForm(String text) {
        // NFD splits an accented letter into its base letter plus a combining mark, and \p{M}
        // removes the marks. toLowerCase without an argument uses the device's default locale. A
        // null text throws NullPointerException.
        return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Stored in the user's "join" field. */
    public static Date timestamp() {
        return new Date();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the hide call.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Shown as a Toast over the given view's screen. */
    public static void showSnackbar(Activity activity, View view, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static Bitmap copyBitmap(Bitmap source) {
        // Needs width × height ints: a 1080×1920 bitmap takes 2,073,600 ints, about 8.3 MB, on top
        // of both bitmaps.
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }


    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {

        try {

            // The copy is always ARGB_8888, which matches the four-byte Element.U8_4 used by the
            // blur. If copying throws, the trace is printed and the blur runs on the original
            // bitmap.
            bitmap = copyBitmap(bitmap);

        } catch (Exception e) {

            e.printStackTrace();

        }

        // The caller's bitmap is left unchanged, and the result goes into this new bitmap of the
        // same size.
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
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(
                rs,
                Element.U8_4(rs)
        );
        script.setInput(input);
        // ScriptIntrinsicBlur accepts radii above 0 up to 25. Other values make setRadius throw,
        // so with an int radius only 1 to 25 works.
        script.setRadius(radius);
        script.forEach(Output);
        // The pixels must be copied out before rs.destroy, because the allocations belong to that
        // RenderScript context.
        Output.copyTo(output);
        rs.destroy();
        return output;
    }



    public static void loadUserSession(Context context){



            // Missing keys give null, except pays, which falls back to "Togo".
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("online_data", Context.MODE_PRIVATE);
            String nom = sharedPreferences2.getString("nom", null);
            String prenom = sharedPreferences2.getString("prenom", null);
            String phone = sharedPreferences2.getString("phone", null);
            String pays = sharedPreferences2.getString("pays", "Togo");
            Users customer = new Users();
            customer.setNom(nom);
            customer.setPhone(phone);
            customer.setPays(pays);
            customer.setPrenom(prenom);
            // Each call builds a new Users and replaces the shared one, so references taken
            // earlier keep the old object.
            CurrentSession.currentUser = customer;



    }

    public static void applyStatusBarColor(Context context, Window window, int color){

        // Below API 21 nothing happens. color is a colour resource id resolved through
        // ContextCompat, and a raw ARGB value would fail the resource lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, color));
        }
    }

}
