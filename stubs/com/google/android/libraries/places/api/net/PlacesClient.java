// Plain stand-in for PlacesClient: predictions are the platform Geocoder's answers for the typed
// text (in the request's country when an address names one); a prediction's place id carries the
// position, name and address, so fetchPlace reads the place back from it.
package com.google.android.libraries.places.api.net;

import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

public class PlacesClient {

    private static final int ERROR = 13;
    private final Geocoder geocoder;

    public PlacesClient(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    /**
     * The session token is never read, and matches are Geocoder addresses rather than Places
     * results; an address with no country code passes the country filter.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
        String query = request.getQuery();
        geocoder.getFromLocationName(query, 5, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Address address : addresses) {
                    String country = request.getCountry();
                    if (!address.hasLatitude() || !address.hasLongitude()
                            || (country != null && address.getCountryCode() != null && !country.equalsIgnoreCase(address.getCountryCode()))) {
                        continue;
                    }
                    StringBuilder full = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        full.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
                    }
                    String primary = address.getFeatureName() != null ? address.getFeatureName()
                            : address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
                    if (primary == null) {
                        continue;
                    }
                    String fullText = full.length() == 0 ? primary : full.toString();
                    // The id packs latitude, longitude and the encoded name and full text, such as
                    // "48.85,2.35,Paris,Paris%2C%20France", instead of the library's opaque place
                    // id.
                    String id = address.getLatitude() + "," + address.getLongitude() + "," + Uri.encode(primary) + "," + Uri.encode(fullText);
                    predictions.add(new AutocompletePrediction(id, primary, fullText, query));
                }
                source.setResult(new FindAutocompletePredictionsResponse(predictions));
            }

            @Override
            public void onError(String message) {
                source.setException(new ApiException(ERROR, "Geocoder: " + message));
            }
        });
        return source.getTask();
    }

    /**
     * Rebuilds the place from its id with no lookup and ignores the requested fields, so all four
     * are always filled.
     */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        String id = request.getPlaceId();
        String[] parts = id == null ? new String[0] : id.split(",", 4);
        try {
            LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            return Tasks.forResult(new FetchPlaceResponse(new Place(id, Uri.decode(parts[2]), Uri.decode(parts[3]), latLng)));
        } catch (RuntimeException e) {
            return Tasks.forException(new ApiException(ERROR, "Unknown place id: " + id));
        }
    }
}
