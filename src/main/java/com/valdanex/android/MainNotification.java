/*
 * Shows the user's ten most recent notifications, newest first, as a live list, and marks one
 * notification as read when the screen opens. The list query and the read update both work on
 * Togo/Notification/{uid}/Notification/Collection. onCreate sets up the session, views and list
 * before the read update, and onDestroy stops the adapter's listener.
 */
package com.valdanex.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.holder.TextPairHolder;
import com.valdanex.android.model.Notification;
import com.valdanex.android.settings.AppUtils;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class MainNotification extends AppCompatActivity {

    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private RecyclerView recyclerView;
    /**
     * Live adapter, started in loadNotifications and stopped in onDestroy.
     */
    private FirestoreRecyclerAdapter<Notification, TextPairHolder> notificationAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Builds a FirestoreRecyclerAdapter over the notifications ordered by timestamp, descending,
     * limited to 10, so the list follows database changes while it listens. Each row shows the
     * message and a line "Recu le <formatted date>: <heure>".
     */
    private void loadNotifications() {
        Query query = firestore.collection("Togo").document("Notification").collection(auth.getCurrentUser().getUid()).document("Notification").collection("Collection").orderBy("timestamp", Query.Direction.DESCENDING).limit(10L);
        FirestoreRecyclerOptions<Notification> options = new FirestoreRecyclerOptions.Builder<Notification>().setQuery(query, Notification.class).build();
        notificationAdapter = new FirestoreRecyclerAdapter<Notification, TextPairHolder>(options) {

            @NonNull
            @Override
            public TextPairHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_notification, parent, false);
                return new TextPairHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull TextPairHolder holder, int position, @NonNull Notification model) {

                holder.text1View.setText(model.getMessage());
                holder.text2View.setText("Recu le " + AppUtils.formatDate(model.getDate()) + ": " + model.getHeure());
            }

        };

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(notificationAdapter);
        // Without startListening the adapter receives no snapshots and the list stays empty.
        notificationAdapter.startListening();

    }

    /**
     * Must run before loadNotifications, which uses the view and both Firebase instances.
     */
    private void bindViews() {

        recyclerView = findViewById(R.id.recyclerView);
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
    }

    /**
     * If the intent carried a "notification" extra that is still unread, that document is updated
     * directly by its id; otherwise the newest notification is fetched and set to read only when
     * its read field is false.
     */
    private void markNotificationsRead(){

        Notification currentNotif = (Notification) getIntent().getSerializableExtra("notification");

        // Example: opened with no extra, or with an already read one, it falls to the query;
        // opened with an unread notification whose id is "n1", it updates Collection/n1.
        if (currentNotif == null || currentNotif.getRead()) {

            firestore.collection("Togo").document("Notification").collection(auth.getCurrentUser().getUid()).document("Notification")
                    .collection("Collection").orderBy("timestamp", Query.Direction.DESCENDING).limit(1L).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            // A failed query or an empty collection changes nothing.
                            if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()){

                                // With limit(1) this loop runs at most once.
                                for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                    // The document to update is addressed by its "id" field, not
                                    // by the snapshot's own document id.
                                    String notifId = document.getString("id");
                                    Boolean read = document.getBoolean("read");

                                    // A missing read field (null) counts as nothing to change.
                                    if (read != null && !read) {

                                        firestore.collection("Togo").document("Notification").collection(auth.getCurrentUser().getUid()).document("Notification").collection("Collection").document(notifId)
                                                .update("read", true);
                                    }
                                }
                            }
                        }
            });

        }else {

            firestore.collection("Togo").document("Notification").collection(auth.getCurrentUser().getUid()).document("Notification").collection("Collection").document(currentNotif.getId())
                    .update("read", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_notification);

        AppUtils.loadUserSession(this);

        bindViews();

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadNotifications();

        // The update is not awaited; the screen works the same whether it succeeds or not.
        markNotificationsRead();
    }

    /**
     * Stops the list's live query, so a closed screen is no longer updated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        notificationAdapter.stopListening();
    }
}
