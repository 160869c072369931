/*
 * Tests the hairdresser grid MainCoiffeur and the detail screen MainCoiffeurDetail. The grid reads
 * barber documents under Togo/Barber/BarberCollection and keeps the validated ones. When the
 * categorie extra names a service, it keeps only hairdressers offering that service. A click opens
 * the detail with the chosen Barber, and the detail shows the name, place, photo and priced
 * services, then books through MainCoiffeurCommande with the same Barber.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.model.Barber;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MainCoiffeurTest extends AppTest {

    /**
     * Writes a Salon-type hairdresser offering one service, with the given timestamp; in the grid
     * the later timestamp comes first, as the first test shows.
     */
    private static void barber(String uid, String name, String validate, String service, long time) {
        write("Togo/Barber/BarberCollection/" + uid, "uid", uid, "coiffeur", name, "coiffeurType", "Salon",
                "coiffeurValidate", validate, "serviceCollection", Arrays.asList(service), "timestamp", new Date(time));
    }

    /** The grid, for one service or (null) for all. */
    private static MainCoiffeur grid(String service) {
        prefs("nom", "Jean Dupont", "pays", "Togo");
        return start(MainCoiffeur.class, new Intent(context(), MainCoiffeur.class).putExtra("categorie", service));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void gridListsValidatedHairdressersAndOpensTheDetail() {
        barber("b1", "Salon Eden", "Validate", "Coupe", 1000);
        barber("b2", "Chez Kofi", "Validate", "Tresse", 2000);
        barber("b3", "En attente", "Pending", "Coupe", 3000);
        MainCoiffeur screen = grid(null);

        RecyclerView cells = screen.findViewById(R.id.recycler_produit);
        // Only the two validated hairdressers are shown, the newer timestamp first.
        assertEquals(2, cells.getChildCount());
        assertEquals("Chez Kofi", text(cells.getChildAt(0), R.id.tv_text1));
        assertEquals("Salon", text(cells.getChildAt(0), R.id.tv_text2));
        assertEquals("Salon Eden", text(cells.getChildAt(1), R.id.tv_text1));
        // The loading shimmer is hidden once the list has loaded.
        assertEquals(View.GONE, screen.findViewById(R.id.shimmerFrameLayout).getVisibility());

        // Row 1 is the older b1, which the opened detail must carry as its barber extra.
        cells.getChildAt(1).findViewById(R.id.llay_click).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainCoiffeurDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("b1", ((Barber) opened.getSerializableExtra("barber")).getUid());
    }

    @Test
    public void gridOfOneServiceOrNone() {
        barber("b1", "Salon Eden", "Validate", "Coupe", 1000);
        barber("b2", "Chez Kofi", "Validate", "Tresse", 2000);
        RecyclerView cells = grid("Coupe").findViewById(R.id.recycler_produit);
        assertEquals(1, cells.getChildCount());
        assertEquals("Salon Eden", text(cells.getChildAt(0), R.id.tv_text1));

        // No hairdresser offers Rasage, so the grid is empty and the empty view shows in place of
        // the shimmer.
        MainCoiffeur none = grid("Rasage");
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_produit)).getChildCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.llay_empty).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.shimmerFrameLayout).getVisibility());
    }

    /**
     * Opens the detail with the Barber as a serializable extra.
     */
    private static MainCoiffeurDetail detail(Barber barber) {
        return start(MainCoiffeurDetail.class, new Intent(context(), MainCoiffeurDetail.class).putExtra("barber", barber));
    }

    @Test
    public void detailShowsTheHairdresserAndBooks() throws Exception {
        // A real 30 by 20 PNG in the cache dir, so the image set from its path yields a drawable.
        File photo = new File(context().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Built in memory rather than read from Firestore; only the fields set here are filled.
        Barber barber = new Barber();
        barber.setUid("b1");
        barber.setCoiffeur("Salon Eden");
        barber.setImage(photo.getAbsolutePath());
        // An entry with & carries a price after it, which the detail formats with a space grouping
        // the thousands: 3000 becomes "3 000 FCFA".
        barber.setServiceCollection(new ArrayList<>(Arrays.asList("Coupe&1500", "Tresse&3000", "Nattes")));
        MainCoiffeurDetail screen = detail(barber);

        assertEquals("Salon Eden", text(screen.getWindow().getDecorView(), R.id.tv_nom));
        // With no lieux set, the detail shows this default text.
        assertEquals("Adresse non renseigné par cet utilisateur", text(screen.getWindow().getDecorView(), R.id.tv_lieux));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_image)).getDrawable());
        RecyclerView services = screen.findViewById(R.id.recycler_service);
        assertEquals(3, services.getChildCount());
        assertEquals("Tresse", text(services.getChildAt(1), R.id.tv_nom));
        assertEquals("3 000 FCFA", text(services.getChildAt(1), R.id.tv_prix));
        // A service added through MainCoiffeurSetting is its name alone.
        assertEquals("Nattes", text(services.getChildAt(2), R.id.tv_nom));

        // The book button passes the same Barber on to the booking form.
        screen.findViewById(R.id.llay_book).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainCoiffeurCommande.class.getName(), opened.getComponent().getClassName());
        assertEquals("b1", ((Barber) opened.getSerializableExtra("barber")).getUid());
    }

    @Test
    public void detailWithPlaceAndNoServiceShowsAucun() {
        Barber barber = new Barber();
        barber.setCoiffeur("Chez Kofi");
        barber.setLieux("Lomé, Bè");
        MainCoiffeurDetail screen = detail(barber);

        assertEquals("Lomé, Bè", text(screen.getWindow().getDecorView(), R.id.tv_lieux));
        RecyclerView services = screen.findViewById(R.id.recycler_service);
        // With no services, the list still shows one row, Aucun at 0 FCFA.
        assertEquals(1, services.getChildCount());
        assertEquals("Aucun", text(services.getChildAt(0), R.id.tv_nom));
        assertEquals("0 FCFA", text(services.getChildAt(0), R.id.tv_prix));
    }
}
