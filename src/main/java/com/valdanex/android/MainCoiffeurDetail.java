/*
 * Shows one barber passed in as a Serializable extra: image, name, place with a fallback text, and
 * a horizontal list of services stored as "name&price" strings. onCreate registers the static
 * instance, binds views and session, reads the barber and fills the screen. The book button opens
 * MainCoiffeurCommande with the same barber, and the static instance lets that screen close this
 * one after an order is saved.
 */
package com.valdanex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.valdanex.android.adapter.StringAdapter;
import com.valdanex.android.model.Barber;
import com.valdanex.android.settings.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

public class MainCoiffeurDetail extends AppCompatActivity {

    private RecyclerView servicesList;
    private TextView nameView;
    private TextView placeView;
    private ImageView imageView;
    private ArrayList<String> services;
    private Barber barber;
    private StringAdapter serviceAdapter;

    /**
     * Points at the most recently created instance, so MainCoiffeurCommande can finish this screen
     * once an order is saved; cleared when that instance is destroyed.
     */
    public static MainCoiffeurDetail instance;


    /**
     * MainCoiffeur puts the Barber under "barber", and it is read back here with a cast.
     */
    private void readBarber() {

        Intent intent = getIntent();
        barber = (Barber) intent.getSerializableExtra("barber");
    }

    private void setupServices(){

        // A null or empty list is replaced by one placeholder entry, shown as name "Aucun" with
        // AppUtils.formatPrice(0).
        if (barber.getServiceCollection() == null || barber.getServiceCollection().isEmpty()){
            services = new ArrayList();
            services.add("Aucun&0");
        }
        else{
            // The adapter reads the barber's own list instance.
            services = barber.getServiceCollection();
        }

        serviceAdapter = new StringAdapter(this,services){
            @Override
            public void onBindViewHolder(@NonNull StringViewHolder holder, int i) {

                // Each service is stored as "name&price"
                String service = services.get(i);

                // For "Coupe&1500" the name is "Coupe" and 1500 goes to AppUtils.formatPrice. An entry
                // without "&" (MainCoiffeurSetting adds the name alone) shows no price.
                holder.name.setText(service.split("&")[0]);
                // When "&" is present, the text after it up to the next "&" must parse as a whole
                // number with Long.valueOf; any further "&" parts are ignored.
                holder.price.setText(service.contains("&") ? AppUtils.formatPrice(Long.valueOf(service.split("&")[1])) : "");

                holder.clickLayout.setOnClickListener(new
                                                              View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {

                                                                  }
                                                              });

            }

            @NonNull
            @Override
            public StringViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

                final LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.ligne_service_coiffeur_white, viewGroup, false);
                return new StringViewHolder(v);
            }
        };

        // Services scroll sideways in a single row.
        servicesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        servicesList.setAdapter(serviceAdapter);

    }

    private void bindViews() {

        servicesList = findViewById(R.id.recycler_service);
        nameView = findViewById(R.id.tv_nom);
        imageView = findViewById(R.id.iv_image);
        placeView = findViewById(R.id.tv_lieux);

        FirebaseAuth.getInstance();
        FirebaseFirestore.getInstance();
    }

    private void bindDetails(){

        // Glide is given the application context, so this load is not tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(barber.getImage()).into(imageView);
        nameView.setText(barber.getCoiffeur());

        // A null place shows the fixed "address not given" text instead.
        if(barber.getLieux() != null){
            placeView.setText(barber.getLieux());
        }else{
            placeView.setText("Adresse non renseigné par cet utilisateur");
        }
        setupServices();
    }

    private void setListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new
                                                                    View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            finish();
                                                                        }
                                                                    });


        findViewById(R.id.llay_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MainCoiffeurCommande.class);
                // Same "barber" key the list screen used to open this one.
                intent.putExtra("barber",barber);
                startActivity(intent);

            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_coiffeur_detail);

        // Set before anything else, so the order screen can reach this screen once it is open.
        instance = this;

        bindViews();
        AppUtils.loadUserSession(this);
        readBarber();
        bindDetails();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen is no longer kept by the static field.
        if (instance == this) instance = null;
    }
}
