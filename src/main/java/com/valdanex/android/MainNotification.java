package com.valdanex.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a_2;
import c.e.a.a.j.e_2;
import c.e.a.a.j.k;

import com.valdanex.android.holder.TextPairHolder;
import com.valdanex.android.model.Notification;
import com.valdanex.android.settings.AppUtils;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.c0;
import com.google.firebase.firestore.e0;
import com.google.firebase.firestore.i;
import com.google.firebase.firestore.p;

/**
 * Lists the signed-in user's notifications and marks notifications as read when the screen opens.
 */
public class MainNotification extends AppCompatActivity {

    private p firestore;
    private FirebaseAuth auth;
    private RecyclerView recyclerView;
    private FirestoreRecyclerAdapter<Notification, TextPairHolder> notificationAdapter;
    private LinearLayoutManager layoutManager;

    private void loadNotifications() {
        // The path always uses "Togo", whatever the session's country, and is ordered on
        // "timestamp".
        c0 query = firestore.b("Togo").I("Notification").f(auth.d().U()).I("Notification").f("Collection").t("timestamp").q(10L);
        FirestoreRecyclerOptions<Notification> options = new FirestoreRecyclerOptions.Builder<Notification>().d(query, Notification.class).a();
        notificationAdapter = new FirestoreRecyclerAdapter<Notification, TextPairHolder>(options) {

            @NonNull
            @Override
            public TextPairHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_notification, parent, false);
                return new TextPairHolder(view);
            }

            @Override
            protected void k(@NonNull TextPairHolder holder, int position, @NonNull Notification model) {

                holder.text1View.setText(model.getMessage());
                holder.text2View.setText("Recu le " + a_2.a.c(model.getDate()) + ": " + model.getHeure());
            }

        };

        layoutManager = new LinearLayoutManager(this);
        layoutManager.E2(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(notificationAdapter);
        notificationAdapter.startListening();

    }

    private void bindViews() {

        recyclerView = findViewById(R.id.recyclerView);
        firestore = p.h();
        auth = FirebaseAuth.getInstance();
    }

    /**
     * With an unread notification extra, only that document is marked read. Otherwise, with no
     * extra or an already read one, it queries by "timestamp" descending and marks each returned
     * document whose "read" is false.
     */
    private void markNotificationsRead(){

        Notification currentNotif = (Notification) getIntent().getSerializableExtra("notification");

        if (currentNotif == null || currentNotif.getRead()) {

            firestore.b("Togo").I("Notification").f(auth.d().U()).I("Notification")
                    .f("Collection").u("timestamp", c0.a_2.DESCENDING).q(1L).i().c(new e_2<e0>() {
                        @Override
                        public void onComplete(@NonNull k<e0> task) {

                            if (task.r() && task.n() != null && !task.n().isEmpty()){

                                for (i document : task.n().k()) {

                                    // The update targets the document named by the "id" field, not
                                    // the snapshot's own id.
                                    String notifId = document.v("id");
                                    Boolean read = document.m("read");

                                    // A missing "read" field is left untouched; only an explicit
                                    // false is updated.
                                    if (read != null && !read) {

                                        firestore.b("Togo").I("Notification").f(auth.d().U()).I("Notification").f("Collection").I(notifId)
                                                .w("read", true);
                                    }
                                }
                            }
                        }
            });

        }else {

            firestore.b("Togo").I("Notification").f(auth.d().U()).I("Notification").f("Collection").I(currentNotif.getId())
                    .w("read", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_notification);

        AppUtils.loadUserSession(this);

        // Must precede loadNotifications and markNotificationsRead, which both use firestore and
        // auth.
        bindViews();

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadNotifications();

        markNotificationsRead();
    }
}
