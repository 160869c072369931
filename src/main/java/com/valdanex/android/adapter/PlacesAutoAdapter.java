/*
 * Shows place autocomplete suggestions from the Places SDK in a RecyclerView and returns the full
 * Place the user taps. Text typed elsewhere goes to the Filter from getFilter; its worker thread
 * calls fetchPredictions, which blocks on the SDK task, and publishResults swaps the shared
 * predictions list and refreshes the rows. Tapping a row looks up that row's prediction, fetches
 * the place details asynchronously with the same client, and hands the result to the PlaceListener
 * set through setListener, which must be set before any tap.
 */
package com.valdanex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutoAdapter extends RecyclerView.Adapter<PlacesAutoAdapter.PlaceViewHolder> implements Filterable {

    private CharacterStyle normalStyle;
    private CharacterStyle boldStyle;
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before the first filtering pass; publishResults
     * replaces the whole list rather than editing it in place.
     */
    private ArrayList<PlacePrediction> predictions = new ArrayList<>();
    private PlaceListener listener;
    /**
     * Created once from the constructor's context and shared by the autocomplete queries and the
     * detail fetch on click.
     */
    private final PlacesClient placesClient;

    public PlacesAutoAdapter(Context c) {
        this.context = c;
        this.boldStyle = new StyleSpan(Typeface.BOLD);
        this.normalStyle = new StyleSpan(Typeface.NORMAL);
        this.placesClient = Places.createClient(c);
    }

    /**
     * Keeps only the text of a prediction: the id needed to fetch the place, the short name and
     * the full description; toString returns the short name.
     */
    public class PlacePrediction {

        public CharSequence placeId;
        public CharSequence primaryText;
        public CharSequence fullText;

        PlacePrediction(CharSequence placeId, CharSequence primaryText, CharSequence fullText) {
            this.placeId = placeId;
            this.primaryText = primaryText;
            this.fullText = fullText;
        }

        @Override
        public String toString() {
            return primaryText.toString();
        }
    }


    /**
     * Runs synchronously and returns an empty list, never null, when the query fails, times out or
     * is interrupted, so callers get no results rather than an error.
     */
    private ArrayList<PlacePrediction> fetchPredictions(CharSequence constraint) {
        ArrayList<PlacePrediction> predictions = new ArrayList<>();
        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry("TG")
                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build();
        final Task<FindAutocompletePredictionsResponse> autocompletePredictions = this.placesClient.findAutocompletePredictions(request);

        // This method should be called off the main UI thread. Block and wait up to 60 seconds
// for the Places API to return results.
        try {
            // If the wait ends by timeout or interruption the task may still be incomplete;
            // isSuccessful below is then false and the empty list is returned.
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e1) {
            e1.printStackTrace();
        }

        if (autocompletePredictions.isSuccessful()) {
            FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = autocompletePredictions.getResult();
            if (findAutocompletePredictionsResponse != null) {
// Get the predictions from the task result.
                for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                    Log.i("PlacesAutoAdapter", prediction.getPlaceId());
                    // The style arguments only mark matched text with spans; calling toString
                    // keeps the plain text, so the stored strings carry no bold or normal styling.
                    predictions.add(new PlacePrediction(prediction.getPlaceId(), prediction.getPrimaryText(this.normalStyle).toString(), prediction.getFullText(this.boldStyle).toString()));
                }
            }
        }
        return predictions;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null, so publishResults keeps the current list
                // unchanged.
                if (constraint != null) {
                    // This runs on the Filter's worker thread, which is what allows
                    // fetchPredictions to block; the list shown is replaced in publishResults.
                    ArrayList<PlacePrediction> predictions = fetchPredictions(constraint);
                    if (predictions != null) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result list still passes this check, so a query with no matches clears
                // the shown suggestions.
                if (results != null && results.values != null) {
                    predictions = (ArrayList<PlacePrediction>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public void onBindViewHolder(final PlacesAutoAdapter.PlaceViewHolder h, final int i) {
        h.addressView.setText(predictions.get(i).fullText);
        h.areaView.setText(predictions.get(i).primaryText);
    }

    @Override
    public PlacesAutoAdapter.PlaceViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ligne_place, parent, false);
        return new PlacesAutoAdapter.PlaceViewHolder(v);
    }

    /**
     * Must be called before any row is tapped, since onSuccess calls the listener without a null
     * check.
     */
    public void setListener(PlaceListener listener) {
        this.listener = listener;
    }

    public interface PlaceListener {
        void onPlaceSelected(Place place);
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView areaView;
        private TextView addressView;
        private LinearLayout itemLayout;

        PlaceViewHolder(View v) {
            super(v);
            areaView = v.findViewById(R.id.tv_place_area);
            addressView = v.findViewById(R.id.tv_place_address);
            itemLayout = v.findViewById(R.id.llay_item);
            // Only the llay_item layout gets this listener, which is why onClick checks for that
            // id.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder's row was removed or not yet laid out when the tap
            // arrived, so there is no row to index into predictions.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            final PlacesAutoAdapter.PlacePrediction selectedPrediction = predictions.get(getAdapterPosition());
            if (v.getId() == R.id.llay_item) {
                // Specify the fields to return.
                final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
// Construct a request object, passing the place ID and fields array.
                final FetchPlaceRequest request = FetchPlaceRequest.builder(String.valueOf(selectedPrediction.placeId), placeFields)
                        .build();
                placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                        Place place = fetchPlaceResponse.getPlace();
                        // Runs on the main thread after the network fetch; the Place carries only
                        // the four fields requested above.
                        listener.onPlaceSelected(place);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only API errors show a toast; any other failure is dropped without
                        // notice. String concatenation turns a null message into the text null
                        // instead of throwing.
                        if (e instanceof com.google.android.gms.common.api.ApiException) {
                            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

    }
}
