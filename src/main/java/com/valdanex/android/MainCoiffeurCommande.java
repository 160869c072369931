/*
 * Collects a barber booking: the service name and price come from the intent, the pickup location
 * from CurrentSession.currentLocalisation, read in onResume, and the date and time from a date
 * picker chained to a time picker. Submit validates the form, shows a progress dialog, fixes an
 * order id, then runs three asynchronous steps in order through callbacks: findNearbyCoiffeurs,
 * assignOrderNumber, saveOrder. These steps share orderId, coiffeurUids and orderNumber through
 * fields, and each failure path dismisses the dialog and shows a toast so the form can be
 * submitted again. On success the detail screen and this one close and MainCommande opens.
 */
package com.valdanex.android;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainCoiffeurCommande extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private EditText departureDetailInput;
    private EditText departureNameInput,departurePhoneInput;
    private EditText descriptionInput;
    private TextView dateView;
    private TextView priceView,typeView;


    private FirebaseAuth auth;
    private FirebaseFirestore firestore;

    private String departureDetail;
    private String departureName;
    private String departurePhone;
    private String date;
    private String time;

    /**
     * Boxed so that null means no location has been chosen; the submit check tests latitude for
     * null.
     */
    private Double latitude;
    private Double longitude;

    /**
     * Written inside the counter transaction and read later by saveOrder.
     */
    private long orderNumber;
    private String description;
    /**
     * Generated locally on submit, before any write, so the order document id is fixed in advance.
     */
    private String orderId;
    /**
     * Filled from the "prix" extra; Bundle.getLong gives 0 when the key is missing.
     */
    private Long price;
    private String service;

    /**
     * Uids of validated barbers offering the service within the radius; replaced on each search.
     */
    private ArrayList<String> coiffeurUids;

    private AlertDialog progressDialog;

    private CardView submitCard;

    /**
     * Reads and increments a shared counter document in one transaction, so two concurrent orders
     * cannot get the same number. Firestore may run apply more than once on contention, which is
     * why orderNumber is reassigned on every attempt; the committed attempt's value is the one
     * saveOrder uses. Example: no counter yet gives 1001, and the next order gets 1002.
     */
    private void assignOrderNumber() {

        final DocumentReference counterRef = firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollectionCount").document("data");

        firestore.runTransaction(new Transaction.Function<Void>() {
            @Nullable
            @Override
            public Void apply(@NonNull Transaction transaction) throws
                    FirebaseFirestoreException {
                // Get the document(counter) from firestore and read
                Long lastCounter = transaction.get(counterRef).getLong("orderNumber");
                // if counter is available increase the counter and write it to the firestore
                if (lastCounter != null) {
                    // Example: a stored 1005 becomes 1006, both in the document and in
                    // orderNumber.
                    orderNumber = lastCounter + 1;
                    transaction.update(counterRef, "orderNumber", orderNumber);
                }
                // if counter is not available , create the counter and set its initial value as 1001
                else {

                    orderNumber = 1001;
                    // Set the counter to firestore
                    Map counterMap = new HashMap<String, Object>();
                    counterMap.put("orderNumber", orderNumber);
                    // set creates the counter document, which update could not do since it does
                    // not exist yet.
                    transaction.set(counterRef, counterMap);
                }
                return null;
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
               // Runs only after the commit, so the saved order carries the committed number.
               saveOrder();
            }
        })
                .addOnFailureListener(new
                           OnFailureListener() {
                               @Override
                               public void onFailure(@NonNull
                                                     Exception error) {
                                   // Dismissing the dialog leaves the form open for another try.
                                   progressDialog.dismiss();
                                   Toast.makeText(MainCoiffeurCommande.this, "Erreur: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                               }
                           });
    }

    /**
     * The "type" string is both displayed and used as the serviceCollection filter in the nearby
     * search; a missing extras bundle is not handled here.
     */
    private void bindOrderInfo() {

        service = getIntent().getExtras().getString("type");
        price = getIntent().getExtras().getLong("prix");

        typeView.setText(service);
        priceView.setText(AppUtils.formatPrice(price));
    }

    /**
     * Finds validated barbers offering the chosen service within 10 km of the pickup point by
     * running one geohash range query per bound, then filtering by true distance.
     */
    private void findNearbyCoiffeurs() {

        // Find nearby coiffeurs
        final GeoLocation center = new GeoLocation(latitude,longitude);

        //10 km radius
        final double radiusInM = 10 * 1000;

        // Each item in 'bounds' represents a startAt/endAt pair, so one query is run per bound

        final List<GeoQueryBounds> bounds = GeoFireUtils.getGeoHashQueryBounds(center, radiusInM);
        final List<Task<?>> queries =
                new
                        ArrayList<>();
        for (GeoQueryBounds b : bounds) {
            // Construct a query for the bounds
            Query q = firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection")
                    .whereEqualTo("coiffeurValidate","Validate")
                    .whereArrayContains("serviceCollection",service).orderBy("user_geohash").startAt(b.startHash).endAt(b.endHash).limit(5);

            // get() starts the request now; the task is kept so its result can be awaited.
            queries.add(q.get());
        }

        // After all of the queries finish, keep the coiffeurs that are really within the radius
        Tasks.whenAllComplete(queries).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
            @Override
            public void onComplete(@NonNull Task<List<Task<?>>> t) {

                // A new list per run, so a retried submit does not keep uids from an earlier
                // search.
                coiffeurUids = new ArrayList<>();

                for(Task<?> task : queries){

                    // A failed query stops the submit: no order is written, the dialog is
                    // dismissed so the form can be submitted again.
                    if (!task.isSuccessful()) {
                        progressDialog.dismiss();
                        Toast.makeText(MainCoiffeurCommande.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Every task here came from Query.get(), so its result is a QuerySnapshot.
                    QuerySnapshot res = (QuerySnapshot) task.getResult();

                    for(DocumentSnapshot doc : res.getDocuments()){

                        double latitude = doc.getDouble("user_latitude");
                        double longitude = doc.getDouble("user_longitude");
                        GeoLocation resultLocation = new GeoLocation(latitude,longitude);
                        // Distance in metres from the pickup point; for example, a barber 9,800 m
                        // away is kept and one 10,200 m away is dropped.
                        double distanceInM = GeoFireUtils.getDistanceBetween(resultLocation,center);

                        if(distanceInM <= radiusInM){
                            coiffeurUids.add(doc.getString("uid"));
                        }
                    }
                }

                // Runs even when no barber matched; the order is then saved with an empty uid list
                // and a count of 0.
                assignOrderNumber();
            }

        });
    }

    private void bindViews() {

        departureDetailInput = findViewById(R.id.et_depart_detail);
        dateView = findViewById(R.id.tv_depart_date);
        departureNameInput = findViewById(R.id.et_depart_nom);
        departurePhoneInput = findViewById(R.id.et_depart_phone);
        descriptionInput = findViewById(R.id.et_description);
        submitCard = findViewById(R.id.cv_enregistrer);
        priceView = findViewById(R.id.tv_text1);
        typeView = findViewById(R.id.tv_text2);

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Assembles the order fields and writes them to CommandeCollection under the id fixed at
     * submit; set replaces any document already at that id.
     */
    private void saveOrder() {

        final Map<String, Object> data = new HashMap<>();
        data.put("id",orderId);
        data.put("nom",CurrentSession.currentUser.getNom());
        data.put("phone",CurrentSession.currentUser.getPhone());
        data.put("uid",auth.getCurrentUser().getUid());
        // The number taken from the counter transaction.
        data.put("code",orderNumber);
        data.put("prix",price);
        data.put("service",this.service);
        data.put("description",description);
        data.put("depart_latitude",latitude);
        data.put("depart_longitude",longitude);

        // Geohash of the same pickup point as depart_latitude and depart_longitude.
        data.put("depart_geohash", GeoFireUtils.getGeoHashForLocation(new GeoLocation(latitude,longitude)));
        data.put("departDetail",departureDetail);
        // The matched barbers and their count are stored side by side; the count is taken from the
        // same list.
        data.put("coiffeurUid",coiffeurUids);
        data.put("coiffeurCount",coiffeurUids.size());
        data.put("departDate",date);
        data.put("departTime",time);
        data.put("departNom",departureName);
        data.put("departPhone",departurePhone);

        // Filled in with the server's time when the write is applied, not the device clock.
        data.put("timestamp", FieldValue.serverTimestamp());

        firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection").document(orderId)
                .set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        progressDialog.dismiss();

                        // Closes the barber detail screen through its static reference, when one
                        // exists.
                        if(MainCoiffeurDetail.instance !=null){
                            MainCoiffeurDetail.instance.finish();
                        }

                        Intent intent = new Intent(getApplicationContext(),MainCommande.class);
                        // MainCommande receives "Commande" under the "openMenu" key.
                        intent.putExtra("openMenu","Commande");
                        startActivity(intent);

                        finish();
                    }
                })
                .addOnFailureListener(new
                           OnFailureListener() {
                               @Override
                               public void onFailure(@NonNull
                                                     Exception error) {
                                   progressDialog.dismiss();
                                   Toast.makeText(MainCoiffeurCommande.this, "Erreur: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                               }
                           });
    }

    private void initEmptyState() {


    }

    private void setListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new
                                                                    View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            finish();
                                                                        }
                                                                    });

        //LOCATION
        findViewById(R.id.llay_depart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        MainMapCourseDepart.class);
                startActivity(intent);
            }
        });

        //DATE
        findViewById(R.id.llay_depart_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });


        // Copies the inputs into fields, then checks location, date and time, name, phone and
        // description in that order; the first failing check shows its toast and nothing is sent.
        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                departureDetail = departureDetailInput.getText().toString();
                departureName = departureNameInput.getText().toString();
                departurePhone = departurePhoneInput.getText().toString();
                description = descriptionInput.getText().toString();

                if (latitude==null){
                    Toast.makeText(getApplicationContext(), "Veuillez selectionner la localisation de reception", Toast.LENGTH_SHORT).show();
                }
                else if(date==null || time==null){
                    Toast.makeText(getApplicationContext(), "Veuillez selectionner la date et l'heure de reception", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(departureName)){
                    Toast.makeText(getApplicationContext(), "Veuillez renseinger le nom de la personne à l'adresse de reception", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(departurePhone)){
                    Toast.makeText(getApplicationContext(), "Veuillez renseinger le numéro de la personne à l'adresse de reception", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(description)){
                    Toast.makeText(getApplicationContext(), "Veuillez renseinger la description d'autres détails sur cette reservation", Toast.LENGTH_SHORT).show();
                }
                else{

                    // Shown before the asynchronous chain starts; every end of the chain dismisses
                    // it.
                    progressDialog = AppUtils.createProgressDialog(MainCoiffeurCommande.this, "Envoi en cours...");
                    progressDialog.show();

                    // document() without a path makes a new id on the device without contacting
                    // the server.
                    orderId = firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection").document().getId();

                    findNearbyCoiffeurs();
                }
            }
        });

    }

    private void showDatePicker() {
        // Opens on today's date; the chosen date comes back through onDateSet on this activity.
        DatePickerDialog datePickerDialog = new DatePickerDialog(MainCoiffeurCommande.this,this, Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePicker() {
        TimePickerDialog timePickerDialog = new
                TimePickerDialog(MainCoiffeurCommande.this, new
                TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int
                            minute) {

                        // Minutes are not zero-padded; for example, 9:05 becomes "9h5min".
                        time = hourOfDay+"h"+minute+"min";

                        dateView.setText(AppUtils.formatDate(date)+": "+time);

                    }
                }, 12,0, true);
        timePickerDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_coiffeur_commande);

        // Views are bound first because bindOrderInfo writes into typeView and priceView.
        bindViews();
        AppUtils.loadUserSession(this);
        bindOrderInfo();
        initEmptyState();
        setListeners();

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months count from 0, so March arrives as 2 and is passed as 3.
        date = AppUtils.buildDate(year , month+1, dayOfMonth);
        // The time picker opens right after the date is set, so time is always chosen after date.
        showTimePicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared location so the next booking form starts with none picked.
        CurrentSession.currentLocalisation = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads whatever location CurrentSession.currentLocalisation holds each time the screen
        // resumes, including on return from the screen opened by llay_depart, and shows the
        // location-set marker when one is present.
        if (CurrentSession.currentLocalisation != null){
            latitude = CurrentSession.currentLocalisation.getLatitude();
            longitude = CurrentSession.currentLocalisation.getLongitude();
            findViewById(R.id.iv_localisation_depart).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.iv_localisation_depart).setVisibility(View.GONE);
        }
    }
}
