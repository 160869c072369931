/*
 * Lists users of the current pays collection ordered by nom, and lets the admin search them by a
 * name prefix or a phone prefix. The search icon reads the field, picks a mode through
 * searchByPhone and calls loadUsers. loadUsers builds a new paging adapter for that mode and puts
 * it on the recycler. At start-up searchByPhone is false, so the first load is the unfiltered
 * list.
 */
package com.valdanex.android.admin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.holder.TextImageHolder;
import com.valdanex.android.model.Users;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class AdminUsers extends AppCompatActivity {

    private RecyclerView usersList;
    private EditText searchField;
    private ImageView searchIcon;
    private FirebaseFirestore db;
    // TRUE: search by name, null: search by phone, FALSE: list everyone
    private Boolean searchByPhone = false;
    /**
     * Set by the search icon before loadUsers runs. Only the two search modes read it.
     */
    private String searchQuery;

    /**
     * Chooses one of three queries from searchByPhone, then pages the results about 20 at a time.
     */
    private void loadUsers() {

        Query baseQuery;

        if (searchByPhone != null && searchByPhone) {

            baseQuery = db.collection(CurrentSession.currentUser.getPays())
                    .document("Users")
                    .collection("UsersCollection")
                    .orderBy("nom")
                    .startAt(searchQuery)
                    .endAt(searchQuery + "\uf8ff");

        } else if (searchByPhone == null) {

            // Uses the same prefix range, applied to phone_search instead of nom.
            baseQuery = db.collection(CurrentSession.currentUser.getPays())
                    .document("Users")
                    .collection("UsersCollection")
                    .orderBy("phone_search")
                    .startAt(searchQuery)
                    .endAt(searchQuery + "\uf8ff");

        } else {

            // The unfiltered list, used while searchByPhone is false.
            baseQuery = db.collection(CurrentSession.currentUser.getPays())
                    .document("Users")
                    .collection("UsersCollection")
                    .orderBy("nom");

        }

        PagedList.Config.Builder default_config = new PagedList.Config.Builder();
        default_config.setInitialLoadSizeHint(20);
        default_config.setPageSize(20);
        PagedList.Config mPagingConfig = default_config.build();
        FirestorePagingOptions.Builder config = new FirestorePagingOptions.Builder<Users>();
        config.setQuery(baseQuery, mPagingConfig, Users.class);
        FirestorePagingOptions<Users> mOptions = config.build();

        FirestorePagingAdapter<Users, TextImageHolder> pagingAdapter = new FirestorePagingAdapter<Users, TextImageHolder>(mOptions) {

            @Override
            public TextImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows reuse the ligne_coiffeur_admin layout. The third text view is hidden on
                // each bind because only the name and phone are shown.
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ligne_coiffeur_admin, parent, false);
                return new TextImageHolder(view);
            }

            @Override
            protected void onBindViewHolder(TextImageHolder holder, int position, final Users user) {

                holder.text1View.setText(user.getNom());
                holder.text2View.setText(user.getPhone());
                holder.text3View.setVisibility(View.GONE);

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }
        };

        // Each call creates a new adapter, and setting it here replaces the previous search's
        // adapter on the recycler.
        usersList.setHasFixedSize(false);
        usersList.setLayoutManager(new LinearLayoutManager(AdminUsers.this));
        usersList.setAdapter(pagingAdapter);
        pagingAdapter.startListening();
    }

    private void bindViews() {
        usersList = findViewById(R.id.recycler_users);
        searchField = findViewById(R.id.et_search);
        searchIcon = findViewById(R.id.iv_search);
        db = FirebaseFirestore.getInstance();
    }

    private void setupListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or spaces-only entry gets a toast and leaves the current list
                // unchanged.
                searchQuery = searchField.getText().toString().trim();
                if (TextUtils.isEmpty(searchQuery)) {
                    Toast.makeText(AdminUsers.this, "Le champ de recherche est vide...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A query that parses as a long, such as an 11-digit number, is searched by phone;
                // anything else is searched by name. A leading sign such as "-12" still parses and
                // goes to the phone search.
                try {
                    Long.parseLong(searchQuery);
                    searchByPhone = null;
                    loadUsers();
                } catch (Exception e) {
                    searchByPhone = true;
                    loadUsers();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_users);
        AppUtils.loadUserSession(this);
        // bindViews runs before setupListeners, which attaches to searchIcon, and before
        // loadUsers, which uses db and usersList.
        bindViews();
        setupListeners();
        loadUsers();
    }


}
