/*
 * Drives the client's order list screen against backend data. Each test writes order documents
 * into the Togo order collection through order(), opens the screen with openList(), then clicks
 * rows and dialog entries. It checks the row texts, started intents, toasts and the documents left
 * behind. The setup signs a client in and loads the session before any order is written, so uid is
 * the owner that separates this client's orders from another user's. Row indices follow the
 * on-screen order, newest timestamp first.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.valdanex.android.settings.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class MainCommandeTest extends AppTest {

    /**
     * Reservation date shared by every order and by the expected date label; it is built with the
     * app's own helper, so the formatted text matches what the screen shows.
     */
    private static final String DATE = AppUtils.buildDate(2026, 3, 14);
    private String uid;
    private MainCommande screen;

    @Before
    public void signedInClient() {
        // Profile fields are stored in preferences before sign-in; the session loaded below reads
        // them, and the rating test later expects this name in the vote document.
        prefs("nom", "Kossi Mensah", "phone", "+22890000001", "pays", "Togo");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("kossi@mail.tg", "secret");
        // Read after sign-in, so orders written with this uid count as the signed-in client's and
        // all others are filtered out.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AppUtils.loadUserSession(context()); // as the home or the booking screen leaves it
    }

    /** An order as the booking screen writes it, plus the fields the hairdresser's take and finish add. */
    private static void order(String id, String owner, long code, long time, Object... more) {
        // Alternating key/value pairs, 30 entries in all; coiffeurUid is a one-element list whose
        // first entry the rating later copies into the vote and the sale.
        Object[] base = {"id", id, "uid", owner, "code", code, "prix", 5000L, "service", "Tresse",
                "description", "Tresses longues", "depart_latitude", 6.1319, "depart_longitude", 1.2228,
                "departDetail", "Portail bleu", "departDate", DATE, "departTime", "9h5min", "departNom", "Ama",
                "departPhone", "90112233", "coiffeurUid", Arrays.asList("near"), "timestamp", new Date(time)};
        // copyOf pads with nulls up to the combined length and arraycopy fills that tail with the
        // extra pairs; for example, assigned() adds 4 entries for 34 in all, and finished() adds 6
        // for 36.
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        // The same id is both the document key and its id field; the cancel and rating tests read
        // or delete this exact path.
        write("Togo/Commande/CommandeCollection/" + id, all);
    }

    private void openList() {
        screen = start(MainCommande.class);
    }

    private View row(int i) {
        // getChildAt counts attached row views, so with the few rows written here index 0 is the
        // top, newest row.
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a row, then an entry of the order's dialog. */
    private void choose(int row, int entry) {
        // The row click opens the order's dialog; the entry is then looked up in the latest alert
        // dialog, and idle() runs the resulting backend work before any assertion.
        row(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
        idle();
    }

    private void assigned(String id, long time) {
        // A hairdresser name and phone on an unfinished order: the list shows the assigned label,
        // and the detail sheet shows name and phone.
        order(id, uid, 1002, time, "coiffeur", "Salon near", "coiffeurPhone", "90998877");
    }

    private void finished(String id, long time) {
        // success true marks the order as finished: the state label changes, cancel is hidden and
        // the rating entry is offered.
        order(id, uid, 1003, time, "coiffeur", "Salon near", "coiffeurPhone", "90998877", "success", true);
    }

    @Test
    public void listsOwnOrdersNewestFirstWithTheirState() {
        order("o1", uid, 1001, 1000);
        assigned("o2", 2000);
        finished("o3", 3000);
        // This order belongs to another uid and has the newest timestamp; the count of 3 proves it
        // is filtered out rather than listed first.
        order("x", "someoneElse", 1004, 4000);
        openList();

        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount());
        // Rows run by timestamp, descending: 3000, 2000, then 1000, so code 1003 is row 0; each
        // code is shown as AC- followed by its number.
        assertEquals("AC-1003", text(row(0), R.id.tv_code));
        assertEquals("Prestation terminée", text(row(0), R.id.tv_etat));
        assertEquals("AC-1002", text(row(1), R.id.tv_code));
        assertEquals("Coiffeur attrubué", text(row(1), R.id.tv_etat));
        assertEquals("AC-1001", text(row(2), R.id.tv_code));
        assertEquals("Traitement en cours", text(row(2), R.id.tv_etat));
        // Price and date labels are expected through the app's own formatters, so they follow its
        // format rather than a hard-coded string.
        assertEquals(AppUtils.formatPrice(5000L), text(row(2), R.id.tv_prix));
        assertEquals("Reservation " + AppUtils.formatDate(DATE) + " - 9h5min", text(row(2), R.id.tv_date));
        assertEquals(View.GONE, screen.findViewById(R.id.llay_empty).getVisibility());
    }

    @Test
    public void noOrdersShowsTheEmptyState() {
        // Only another user's order exists, so this client's filtered list is empty and the empty
        // view becomes visible.
        order("x", "someoneElse", 1004, 4000);
        openList();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llay_empty).getVisibility());
    }

    @Test
    public void dialogShowsDetailsAndOpensThePickupPoint() {
        assigned("o2", 2000);
        openList();

        row(0).performClick();
        // An assigned but unfinished order hides the rating entry and still offers cancel.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.llay_note).getVisibility());
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cv_annuler).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cv_detail).performClick();
        idle();
        // The detail sheet is a plain Dialog, not an AlertDialog, so it is fetched through
        // getLatestDialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Tresses longues", text(sheet.getWindow().getDecorView(), R.id.tv_description));
        // The hairdresser's name and phone are joined by a blank line.
        assertEquals("Salon near\n\n90998877", text(sheet.getWindow().getDecorView(), R.id.tv_coiffeur));
        assertTrue(text(sheet.getWindow().getDecorView(), R.id.tv_adresse_reception).contains("Portail bleu"));

        // The location entry starts a VIEW intent whose query holds the pickup latitude, then the
        // longitude, taken from the order's depart fields.
        choose(0, R.id.llay_localisation1);
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("https://www.google.com/maps/search/?api=1&query=6.1319,1.2228", maps.getDataString());
    }

    @Test
    public void cancelAsksThenDeletesTheOrderAndReopensTheHome() {
        order("o1", uid, 1001, 1000);
        openList();

        // Cancel only asks for confirmation; the order is deleted only when the positive button is
        // pressed.
        choose(0, R.id.cv_annuler);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Etes vous sur de vouloir annuler cette commande ?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // read returns null once the document is gone; the screen then reopens the home menu.
        assertNull(read("Togo/Commande/CommandeCollection/o1"));
        assertEquals(".MainMenu", next(screen));
    }

    /**
     * A star of 0 clicks no star; 1 to 5 picks the view at index star - 1, so 4 clicks star4. The
     * comment is set and send pressed on every call, which lets the same dialog be retried after a
     * refusal.
     */
    private void rate(int star, String comment) {
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        if (star > 0) {
            review.findViewById(new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}[star - 1]).performClick();
        }
        ((EditText) review.findViewById(R.id.et_message)).setText(comment);
        review.findViewById(R.id.cv_send).performClick();
        idle();
    }

    @Test
    public void ratingAFinishedOrderNeedsStarAndCommentThenWritesVoteOrderAndSale() {
        finished("o3", 3000);
        openList();
        row(0).performClick();
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cv_annuler).getVisibility());

        choose(0, R.id.llay_note);
        // Each refused send leaves a toast, and the next rate() call works on the latest alert
        // dialog again.
        rate(0, "Très bien");
        assertEquals("Veuillez sélectionner la note...", ShadowToast.getTextOfLatestToast());
        // A comment of only spaces is refused just like an empty one, even with a star chosen.
        rate(4, "   ");
        assertEquals("Veuillez taper le commentaire...", ShadowToast.getTextOfLatestToast());
        rate(4, "Très bien");

        assertEquals("Note envoyé...", ShadowToast.getTextOfLatestToast());
        // A successful send writes three documents keyed by the order id: the vote, an update of
        // the order, and a sale record.
        Map<String, Object> vote = read("Togo/VoteService/VoteServiceCollection/o3");
        assertEquals(4, ((Number) vote.get("star")).intValue());
        assertEquals("Très bien", vote.get("message"));
        // coiffeurUid in the vote and the sale is the first entry of the order's coiffeurUid list.
        assertEquals("near", vote.get("coiffeurUid"));
        assertEquals("Kossi Mensah", vote.get("nom"));
        Map<String, Object> order = read("Togo/Commande/CommandeCollection/o3");
        // The order is flagged with order true, and avis keeps the comment.
        assertEquals(true, order.get("order"));
        assertEquals("Très bien", order.get("avis"));
        Map<String, Object> sale = read("Togo/SaleService/SaleServiceCollection/o3");
        assertEquals("near", sale.get("coiffeurUid"));
        // The sale copies the order's price and the client's uid.
        assertEquals(5000, ((Number) sale.get("prix")).intValue());
        assertEquals(uid, sale.get("uid"));
    }

    @Test
    public void ratingAnOrderDeletedMeanwhileWritesNothing() {
        finished("o3", 3000);
        openList();
        // The order is deleted after the list has loaded, so the row is still shown but the
        // rating's access to the order fails.
        doc("Togo/Commande/CommandeCollection/o3").delete();

        choose(0, R.id.llay_note);
        rate(5, "Parfait");

        // The failure shows a toast starting with "Erreur: ", and neither the vote nor the sale is
        // written.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur: "));
        assertNull(read("Togo/VoteService/VoteServiceCollection/o3"));
        assertNull(read("Togo/SaleService/SaleServiceCollection/o3"));
    }
}
