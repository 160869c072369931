/*
 * Checks the review list screen: reviews in the Togo vote collection are shown for every user,
 * newest timestamp first. Once the query returns, the loading shimmer is hidden and the empty view
 * is shown only when there are no reviews. open() stores the name and country in preferences and
 * loads the session before starting the screen, because the screen's collection path starts with
 * that country.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.settings.AppUtils;

import org.junit.Test;

import java.util.Date;

public class MainCommentaireTest extends AppTest {

    /** MainMenu, which opens this screen, has loaded the session. */
    private MainCommentaire open() {
        prefs("nom", "Jean Dupont", "pays", "Togo");
        AppUtils.loadUserSession(context());
        return start(MainCommentaire.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryUsersReviewsNewestFirst() {
        // Two reviews from different uids; o2 has the later timestamp, so it becomes row 0.
        write("Togo/VoteService/VoteServiceCollection/o1", "nom", "Ama Mensah", "uid", "u1", "star", 3L,
                "message", "Correct", "date", "03/02/2025", "timestamp", new Date(1000));
        write("Togo/VoteService/VoteServiceCollection/o2", "nom", "Kofi", "uid", "u2", "star", 5L,
                "message", "Parfait", "date", "04/02/2025", "timestamp", new Date(2000));
        MainCommentaire screen = open();

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        assertEquals("Kofi", text(newest, R.id.tv_text2));
        // The round icon shows the first letter of the reviewer's name.
        assertEquals("K", text(newest, R.id.tv_icon));
        assertEquals("Parfait", text(newest, R.id.tv_text3));
        assertEquals(AppUtils.formatDate("04/02/2025"), text(newest, R.id.tv_text1));
        // The stored star value of 5 becomes a bar rating of 5.0.
        assertEquals(5f, ((RatingBar) newest.findViewById(R.id.rating)).getRating(), 0f);
        assertEquals("Ama Mensah", text(list.getChildAt(1), R.id.tv_text2));
        assertEquals(View.GONE, screen.findViewById(R.id.shimmerFrameLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llay_empty).getVisibility());
    }

    @Test
    public void noReviewShowsTheEmptyView() {
        MainCommentaire screen = open();

        // With no review documents the list has no rows, the shimmer is hidden and the empty view
        // is shown.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.shimmerFrameLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llay_empty).getVisibility());
    }
}
