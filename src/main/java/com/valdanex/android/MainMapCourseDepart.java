/*
 * Lets the user pick a departure point on a map and hands it back through
 * CurrentSession.currentLocalisation before the screen closes. onCreate loads the session, builds
 * the Firebase user reference and asks for the map. Once the map is ready, the screen checks
 * location permission and connects a location client. Its updates mark the device position and
 * write it to the user's GeoFire node. After the first update, map taps set a custom point, and a
 * search sheet lets the user pick a named place. The order button returns whatever selectedLatLng
 * holds at that moment.
 */
package com.valdanex.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.adapter.PlacesAutoAdapter;
import com.valdanex.android.model.MyLocalisation;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class MainMapCourseDepart extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, PlacesAutoAdapter.PlaceListener{

    private DatabaseReference userRef;
    /**
     * Wraps userRef, so setLocation("location", ...) stores the point under the child "location"
     * of country/Users/uid.
     */
    private GeoFire geoFire;
    private TextView indicationText;
    /**
     * Starts false and becomes true once onLocationChanged attaches the map click listener, so
     * later updates skip that step.
     */
    private boolean hasSetMapListener;
    /**
     * Null until the user taps the map ("Personnalisé") or picks a place (its name);
     * onLocationChanged reads it to decide whether a device fix may move the point.
     */
    private String locationLabel;
    private FirebaseAuth auth;
    private RecyclerView placesRecyclerView;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * A new dialog is built on every search tap; onPlaceSelected dismisses the latest one.
     */
    private BottomSheetDialog searchDialog;
    private ProgressBar progressBar;
    private EditText searchEditText;
    private PlacesAutoAdapter placesAdapter;
    private GoogleMap map;
    private LocationManager locationManager;
    /**
     * The point the order button returns. It is set by a device fix, a map tap or a place choice.
     */
    private LatLng selectedLatLng;
    /**
     * At most one marker is kept: each new point removes the previous marker before adding its
     * own.
     */
    private Marker currentMarker;
    private SupportMapFragment mapFragment;
    private TextView searchText;

    /**
     * Uses findViewById, so it must run after setContentView in onCreate; it also builds userRef
     * and geoFire, which every later location write uses.
     */
    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        indicationText = findViewById(R.id.tv_indication);
        searchText = findViewById(R.id.tv_search_text);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Multiplies the spinner drawable by the custumGrey color to tint it.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.custumGrey), PorterDuff.Mode.MULTIPLY);

        auth = FirebaseAuth.getInstance();
        // The path is country from CurrentSession.currentUser, then "Users", then a value from auth, so
        // CurrentSession.currentUser must already be set when this runs.
        userRef = FirebaseDatabase.getInstance().getReference(CurrentSession.currentUser.getPays()).child("Users").child(auth.getCurrentUser().getUid());
        geoFire = new GeoFire(userRef);
    }

    /**
     * Works on the views of the sheet just inflated by showSearchSheet, so searchEditText and
     * placesRecyclerView must already point there. Each call makes a fresh adapter whose listener
     * is this activity, so a tapped suggestion reaches onPlaceSelected.
     */
    private void setupSearchList() {
        // The same searchWatcher instance is attached to each new sheet's field.
        searchEditText.addTextChangedListener(searchWatcher);

        placesAdapter = new PlacesAutoAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        placesRecyclerView.setLayoutManager(linearLayoutManager);
        placesAdapter.setListener(this);
        placesRecyclerView.setAdapter(placesAdapter);

        placesAdapter.notifyDataSetChanged();
    }

    /**
     * Every tap on the search row builds and shows a new bottom sheet.
     */
    private void setupSearchButton() {
        findViewById(R.id.llay_show_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchSheet();
            }
        });
    }

    /**
     * Hides the spinner, shows the bottom panel and hint, and binds the buttons. It runs from
     * onMapReady and again on every location update, so the listeners are replaced by equal ones
     * each time.
     */
    private void setupMapControls() {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        indicationText.setText("Vous pouvez cliquer sur la carte pour selectionner votre emplacement");

        // The chosen point goes back through CurrentSession.currentLocalisation, not an activity result,
        // and the screen closes.
        findViewById(R.id.cv_commander).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when no fix has arrived and the user has neither tapped the map nor picked
                // a place.
                if (selectedLatLng == null) {
                    Toast.makeText(MainMapCourseDepart.this, "Veuillez patientez...", Toast.LENGTH_SHORT).show();
                } else {
                    CurrentSession.currentLocalisation = new MyLocalisation(selectedLatLng);
                    finish();
                }
            }
        });

        findViewById(R.id.cv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The two fields must be rebound to the new sheet's views before setupSearchList, which
     * dereferences both.
     */
    private void showSearchSheet() {
        searchDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        searchDialog.setContentView(R.layout.sheet_location_search);
        searchEditText = searchDialog.findViewById(R.id.editext);
        placesRecyclerView = searchDialog.findViewById(R.id.place_recycler_view);
        setupSearchList();
        searchDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
            }
        });
        // On show, the dialog is handed to AppUtils.expandSheet together with this activity.
        searchDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialoginterface) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialoginterface;
                AppUtils.expandSheet(MainMapCourseDepart.this, bottomSheetDialog);
            }
        });
        searchDialog.show();
    }

    /**
     * Only afterTextChanged acts. Typing "Ab" passes "Ab" to the adapter filter and shows or hides
     * the list by the adapter's item count at that moment. Clearing the field to "" hides the list
     * without filtering.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                placesAdapter.getFilter().filter(s.toString());
                if (placesAdapter.getItemCount() != 0) {
                    placesRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    placesRecyclerView.setVisibility(View.GONE);
                }
            } else {
                placesRecyclerView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Keeps the map for later marker and camera calls and shows the controls. It then checks GPS
     * and permission before connecting the location client.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        setupMapControls();

        // Only opens the system location settings; the code goes straight on to the permission
        // check without waiting for the user.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

        // On API 23 and up, the request is made only when neither fine nor coarse location is
        // granted; below API 23 it connects at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 653 is shared with onConnected(Bundle) and matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 653);
        } else {
            connectApiClient();
        }
    }

    /**
     * Called by the adapter when a suggestion is tapped. It shows the place name, moves the single
     * marker and zooms the camera to 16.5, then closes the sheet. Unlike a device fix or a map
     * tap, it writes nothing to geoFire.
     */
    @Override
    public void onPlaceSelected(Place place) {
        // A failure to hide the keyboard is swallowed, so the selection still goes through.
        try {
            AppUtils.hideKeyboard(this);
        } catch (Exception e) {

        }
        locationLabel = place.getName();
        searchText.setText(place.getName());
        selectedLatLng = place.getLatLng();
        if (currentMarker != null) {
            currentMarker.remove();
        }
        currentMarker = this.map.addMarker(new MarkerOptions().position(place.getLatLng()).title("Vous"));
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 16.5f));
        searchDialog.dismiss();
    }

    @Override
    public void onConnectionSuspended(int reason) {

    }

    /**
     * Runs once the client built in connectApiClient connects. It repeats the permission check,
     * asking again with request 653 if neither permission is held, and otherwise starts updates
     * delivered to onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        // 65000 ms means an update about every 65 s, and the fastest interval keeps them at least
        // 60 s apart.
        locationRequest.setInterval(65000);
        locationRequest.setFastestInterval(60000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 653);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Each fix re-runs setupMapControls. Only while locationLabel is null does it move
     * selectedLatLng, the GeoFire entry, the marker and the camera to the device position.
     */
    @Override
    public void onLocationChanged(Location location) {
        setupMapControls();

        // Until this first runs or a place is picked, selectedLatLng stays null, and the order
        // button only shows a wait toast. Once the user has tapped the map or picked a place
        // (locationLabel names it), device fixes no longer replace that point.
        if (locationLabel == null) {
            selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Each accepted fix overwrites the user's "location" entry in the database.
            geoFire.setLocation("location", new GeoLocation(selectedLatLng.latitude, selectedLatLng.longitude));
            if (currentMarker != null) {
                currentMarker.remove();
            }
            currentMarker = map.addMarker(new MarkerOptions().position(selectedLatLng).title("Vous"));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 16.5f));
        }

        // Taps on the map do nothing until the first fix arrives, because the click listener is
        // attached here.
        if (!hasSetMapListener) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng clickedLatLng) {
                    if (currentMarker != null) {
                        currentMarker.remove();
                    }
                    selectedLatLng = clickedLatLng;
                    // A tapped point is written to GeoFire just as a device fix is.
                    geoFire.setLocation("location", new GeoLocation(selectedLatLng.latitude, selectedLatLng.longitude));
                    currentMarker = map.addMarker(new MarkerOptions().position(selectedLatLng).title("Vous"));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 16.5f));

                    // Now that locationLabel is not null, later fixes leave the tapped point in
                    // place.
                    locationLabel = "Personnalis\u00e9";
                }
            });
            hasSetMapListener = true;
        }
    }

    /**
     * Sets the layout, starts the Places SDK with the maps key and requests the map
     * asynchronously. It then loads the session and binds views. onMapReady reads locationManager
     * and progressBar, which initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_map_course_depart);

        Places.initialize(this, getResources().getString(R.string.google_maps_key));
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Must come before initViews, which reads CurrentSession.currentUser.
        AppUtils.loadUserSession(this);
        initViews();
        setupSearchButton();
    }

    /**
     * Stops the location updates and disconnects the client, so a closed screen no longer writes
     * the device position.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onMapReady or a granted permission never reached connectApiClient.
        if (apiClient != null) {
            if (apiClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }

    /**
     * A grant of request 653 connects the location client; a denial, or an empty result array from
     * a cancelled dialog, shows a toast and closes this screen. Only the first entry, the
     * fine-location answer, is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == 653) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Probl\u00e8me de permission...", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                connectApiClient();
            }
        }
    }

    /**
     * Builds a new client on every call; it is reached from onMapReady and from a granted
     * permission.
     */
    protected synchronized void connectApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        // LocationServices.API is the only API added, and it serves the FusedLocationApi calls in
        // onConnected and onDestroy.
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
        apiClient.connect();
    }
}
