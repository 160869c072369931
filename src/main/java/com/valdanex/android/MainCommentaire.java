/*
 * Lists the stored service reviews, newest first, in a paged Firestore list. onCreate calls
 * initViews to get the views and Firestore handle, wires the back button, then calls loadVotes to
 * build the query and adapter. The adapter's loading-state callback drives the shimmer placeholder
 * and the empty-state layout, and each bound review hides that layout again.
 */
package com.valdanex.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.holder.RatingHolder;
import com.valdanex.android.model.Vote;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class MainCommentaire extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FirebaseFirestore firestore;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Set to 1 on the first loading event; later LOADING_INITIAL or LOADING_MORE events then
     * return early. It is not reset in this class.
     */
    private int loadingState = 0;

    private void loadVotes() {
        // The query has no uid filter, so reviews from every user under the current country
        // collection are listed.
        Query query = firestore
                .collection(CurrentSession.currentUser.getPays())
                .document("VoteService")
                .collection("VoteServiceCollection")
                .orderBy("timestamp", Query.Direction.DESCENDING);

        // Pages of 20 reviews, with the next page fetched when reading comes within one item of
        // the loaded end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPrefetchDistance(1)
                .setPageSize(20)
                .build();

        FirestorePagingOptions<Vote> options = new FirestorePagingOptions.Builder<Vote>()
                .setLifecycleOwner(this)
                .setQuery(query, config, Vote.class)
                .build();

        FirestorePagingAdapter<Vote, RatingHolder> adapter = new FirestorePagingAdapter<Vote, RatingHolder>(options) {

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onLoadingStateChanged(LoadingState state) {
                // LOADED hides and stops the shimmer. FINISHED with no items hides the shimmer and
                // shows the empty layout; otherwise it keeps that layout hidden.
                switch (state) {
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        if(loadingState == 1) return;

                        loadingState = 1;
                        break;

                    case LOADED:
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        break;

                    case ERROR:
                        Toast.makeText(getApplicationContext(), "Error Occurred!", Toast.LENGTH_SHORT).show();
                        break;

                    case FINISHED:
                        if(getItemCount() == 0) {
                            shimmerLayout.setVisibility(View.GONE);
                            findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.llay_empty).setVisibility(View.GONE);
                        }

                        break;
                }
            }

            @Override
            protected void onBindViewHolder(RatingHolder holder, int position, Vote model) {
                holder.text1View.setText(AppUtils.formatDate(model.getDate()));
                holder.text2View.setText(model.getNom());
                holder.text3View.setText(model.getMessage());
                // The avatar letter is the first character of nom, so Ada shows A; nom must be
                // non-empty for substring(0, 1).
                holder.iconView.setText(model.getNom().substring(0, 1));
                // The stored star is cut to an int with intValue(), so the rating bar always gets
                // a whole number of stars.
                holder.ratingBar.setRating(model.getStar().intValue());
                // Hiding the empty layout on every bind keeps it hidden once any review appears.
                findViewById(R.id.llay_empty).setVisibility(View.GONE);
            }

            @Override
            public RatingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_avis, parent, false);
                return new RatingHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.startShimmer();
        firestore = FirebaseFirestore.getInstance();
    }

    private void setupBackButton() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commentaire);

        initViews();
        setupBackButton();

        // Runs after initViews because it reads firestore, recyclerView and shimmerLayout.
        loadVotes();
    }
}
