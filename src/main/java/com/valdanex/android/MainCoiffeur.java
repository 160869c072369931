/*
 * Shows a two-column grid of validated barbers from Firestore, newest first, loaded in pages of 20
 * and optionally narrowed to one service category passed in the launching intent. onCreate loads
 * the user session, binds views and starts the shimmer placeholder, then readCategory reads the
 * filter and calls loadBarbers, which builds the query and attaches a paging adapter. The
 * adapter's loading-state callback hides the shimmer and toggles a "load more" bar and an
 * empty-state panel. Tapping a cell opens MainCoiffeurDetail with the Barber as an intent extra.
 */
package com.valdanex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedList;

import com.valdanex.android.holder.ImageTextHolder;
import com.valdanex.android.model.Barber;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class MainCoiffeur extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ImageView searchIcon;
    /**
     * Flag with two values: 0 until the first loading event has been seen, then 1, after which
     * every loading event shows the "more" bar.
     */
    private int loadMoreShown = 0;
    private ShimmerFrameLayout shimmerLayout;
    private FirebaseFirestore firestore;
    private String category;

    /**
     * A missing "categorie" extra leaves category null, which loadBarbers treats as no filter;
     * this method also starts loading, so the views and firestore must already be bound.
     */
    private void readCategory(){
        Bundle extras = getIntent().getExtras();
        category = extras.getString("categorie");
        loadBarbers();
    }
    private void loadBarbers() {

        // The top collection is named by the signed-in user's getPays(), so
        // CurrentSession.currentUser must be loaded first; only documents whose coiffeurValidate
        // equals "Validate" are kept.
        Query firestoreQuery = firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection").whereEqualTo("coiffeurValidate","Validate");

        if(category != null){

            // Keeps barbers whose serviceCollection array holds the category string as one whole
            // element.
            firestoreQuery = firestoreQuery.whereArrayContains("serviceCollection",category);
        }

        // Newest first by timestamp; the paging adapter resumes each later page from this
        // ordering.
        firestoreQuery = firestoreQuery.orderBy("timestamp", Query.Direction.DESCENDING);

        // Initialize Paging Configuration
        PagedList.Config pagingConfig = new
                PagedList.Config.Builder()
                .setInitialLoadSizeHint(20)
                .setPageSize(20)
                .setEnablePlaceholders(true)
                .build();

        // Initialize FirestorePagingOptions
        FirestorePagingOptions options = new
                FirestorePagingOptions.Builder<Barber>()
                .setQuery(firestoreQuery, pagingConfig, Barber.class)
                .build();

        // The adapter is local to this method; the RecyclerView holds it once setAdapter runs
        // below.
        FirestorePagingAdapter<Barber, ImageTextHolder> adapter = new
                FirestorePagingAdapter<Barber, ImageTextHolder>(options){

                    @NonNull
                    @Override
                    public ImageTextHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                        // attachToRoot is false because the RecyclerView attaches the row view
                        // itself.
                        View v =
                                getLayoutInflater().inflate(R.layout.ligne_barber2, viewGroup, false);
                        return  new ImageTextHolder(v);
                    }

                    @Override
                    protected void
                    onLoadingStateChanged(@NonNull LoadingState state) {
                        // The LoadingState constants are as follows:
                        // LOADING_INITIAL - The very first set of items is loading.
                        // LOADING_MORE - The adapter is loading more data
                        // LOADED - The data is fully loaded
                        // FINISHED - There are no more items to load
                        // ERROR - An error occurred while either the initial items or while more
                        //items were loading.
                        switch (state) {
                            // A page has arrived, so the shimmer is hidden and stopped and the
                            // "more" bar is cleared.
                            case LOADED:
                                shimmerLayout.setVisibility(View.GONE);
                                shimmerLayout.stopShimmer();
                                findViewById(R.id.llay_more).setVisibility(View.GONE);
                                break;
                            case LOADING_MORE:
                            case LOADING_INITIAL:
                                // The first load keeps the shimmer; later loads show the "more" indicator
                                if (loadMoreShown==1){
                                    findViewById(R.id.llay_more).setVisibility(View.VISIBLE);
                                    break;
                                }
                                // Trace: the first LOADING_INITIAL finds 0, sets 1 and shows
                                // nothing; every later LOADING_MORE then finds 1 and shows
                                // llay_more. The flag is not reset anywhere in this class.
                                loadMoreShown=1;
                                break;
                            // With zero items the shimmer is hidden and the empty panel shown;
                            // otherwise the empty panel is hidden.
                            case FINISHED:
                                if (getItemCount()==0){
                                    shimmerLayout.setVisibility(View.GONE);
                                    findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                                }else {
                                    findViewById(R.id.llay_empty).setVisibility(View.GONE);
                                }
                                findViewById(R.id.llay_more).setVisibility(View.GONE);
                                break;
                            case ERROR:
                                // A generic toast for this state; onError below adds a second
                                // toast with the exception message.
                                Toast.makeText(getApplicationContext(), "Error Occurred!", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    protected void onError(@NonNull
                                             Exception e) {
                        // The base handling runs before the message is shown.
                        super.onError(e);
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    protected void onBindViewHolder(@NonNull ImageTextHolder vh, int i, @NonNull
                                              Barber model) {
                        // Glide is bound to this activity, so the image request follows the
                        // activity's lifecycle.
                        Glide.with(MainCoiffeur.this).load(model.getThumb()).into(vh.imageView);
                        vh.text1View.setText(model.getCoiffeur());
                        vh.text2View.setText(model.getCoiffeurType());
                        // The listener is set again on every bind because holders are recycled; it
                        // captures the model of the current position.
                        vh.clickLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), MainCoiffeurDetail.class);
                                // MainCoiffeurDetail reads this extra with getSerializableExtra,
                                // so Barber has to be Serializable.
                                intent.putExtra("barber", model);
                                startActivity(intent);
                            }
                        });
                    }
                };

        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        // Starts the first page load; the loading-state callbacks above follow from here.
        adapter.startListening();
    }


    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_produit);
        searchIcon = findViewById(R.id.iv_search);

        LinearLayout callUs = findViewById(R.id.llay_add);

        TextView toolbarTitle = findViewById(R.id.tv_title);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        // Started here so the placeholder runs until LOADED, or until FINISHED finds no items.
        shimmerLayout.startShimmer();

        firestore = FirebaseFirestore.getInstance();
    }

    private void setListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new
                                                                    View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            finish();
                                                                        }
                                                                    });

        searchIcon.setOnClickListener(new
                                              View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {

                                                  }
                                              });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_coiffeur);

        // Runs before readCategory because the query path reads CurrentSession.currentUser.
        AppUtils.loadUserSession(this);

        // bindViews sets firestore, recyclerView and shimmerLayout, all of which loadBarbers uses.
        bindViews();
        readCategory();
        setListeners();
    }
}
