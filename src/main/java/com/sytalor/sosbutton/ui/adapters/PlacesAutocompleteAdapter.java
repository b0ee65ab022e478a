/*
 * Supplies address suggestions from the Google Places SDK to a dropdown, and resolves a chosen
 * suggestion to its location. searchPredictions blocks while fetchPredictions asks Places for
 * address predictions, then posts a non-empty result to the main thread. There, publishPredictions
 * swaps the list, redraws the rows and tells the listener whether there are suggestions.
 * fetchPlace requests the chosen prediction's details asynchronously; applyPlace fills the wrapper
 * and reports it through onPlaceChosen, and failures go to onFailure. The Filter does no
 * filtering, so the shown list changes only through searchPredictions.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.response.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutocompleteAdapter extends ArrayAdapter<Place> {

    /**
     * One client serves both the prediction queries and the detail requests.
     */
    PlacesClient placesClient;
    /**
     * The same session token is sent with every prediction query made by this adapter instance.
     */
    AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();
    /**
     * publishPredictions replaces this list on the main thread rather than modifying it. getCount,
     * getItem and getView read from it, so the empty list handed to the ArrayAdapter base is never
     * used for display.
     */
    private List<Place> predictions;
    private Context context;
    private AutocompleteListener listener;

    @Override
    protected void finalize() throws Throwable {
        this.context = null;
        super.finalize();
    }

    public interface AutocompleteListener {
        void onPredictionsChanged(boolean hasPredictions);

        void onPlaceChosen(Place place);

        void onFailure(Exception error);
    }

    public PlacesAutocompleteAdapter(Context context) {
        super(context, 0, new ArrayList<Place>());
        this.context = context;
        predictions = new ArrayList<>();
        // The SDK is initialized once per process with the key from resources and US locale; later
        // instances skip this and reuse it.
        if (!Places.isInitialized()) Places.initialize(this.context, this.context.getString(R.string.google_maps_key), Locale.US);
        placesClient = Places.createClient(context);
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Place getItem(int position) {
        return predictions.get(position);
    }

    /**
     * Copies the address, coordinates and name of the fetched place into the wrapper given to
     * fetchPlace, so the listener receives the same object that was selected, now with title,
     * location and key set.
     */
    private void applyPlace(Place wrapper, com.google.android.libraries.places.api.model.Place place) {
        if (wrapper == null) handleError(null);
        else {
            if (wrapper == null) wrapper = new Place();
            wrapper.title = place.getAddress();
            wrapper.location = place.getLatLng();
            wrapper.key = place.getName();
            wrapper.title = place.getAddress();
            if (listener != null) listener.onPlaceChosen(wrapper);
        }
    }

    private void handleError(Exception data) {
        data.printStackTrace();
        if (listener != null) listener.onFailure(data);
    }

    /**
     * Waits up to 30 seconds for the prediction task. A timeout, an interruption or a failed task
     * yields an empty list instead of an exception.
     */
    private List<Place> fetchPredictions(CharSequence constraint) {
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setSessionToken(sessionToken)
                .setTypeFilter(TypeFilter.ADDRESS);
        FindAutocompletePredictionsRequest request = builder.build();
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
        try {
            Tasks.await(task, 30L, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException ex) {
            ex.printStackTrace();
        }

        if (task.isSuccessful() && task.getResult() != null) {
            List<AutocompletePrediction> list = task.getResult().getAutocompletePredictions();
            List<Place> result = new ArrayList<>();
            // Each prediction maps onto the Place fields used across this adapter: full text into
            // address, primary text into phone, secondary text into city, and the place id into
            // country, which fetchPlace later sends as the id.
            for (AutocompletePrediction item : list) {
                Place place = new Place();
                place.address = item.getFullText(null).toString();
                place.phone = item.getPrimaryText(null).toString();
                place.city = item.getSecondaryText(null).toString();
                place.country = item.getPlaceId();
                result.add(place);
            }
            return result;
        } else return new ArrayList<>();
    }

    /**
     * Must run on the main thread, since it swaps the list the adapter's views read and notifies
     * them.
     */
    private void publishPredictions(List<Place> data) {
        this.predictions = data;
        this.notifyDataSetChanged();
        if (listener != null)
            listener.onPredictionsChanged(data != null && data.size() > 0);
    }

    public void setListener(final AutocompleteListener listener) {
        this.listener = listener;
    }

    private void onPlaceFetched(Place wrapper, FetchPlaceResponse response) {
        final com.google.android.libraries.places.api.model.Place place = response.getPlace();
        applyPlace(wrapper, place);
    }

    /**
     * Queries shorter than three characters, and empty or failed fetches, change nothing, so the
     * previously published suggestions stay shown. Tasks.await blocks and throws when called on
     * the main thread, so this must be called from a worker thread; on the main thread that
     * exception is only printed here.
     */
    public void searchPredictions(String query) {
        if (query != null && query.length() >= 3) {
            try {
                List<Place> list = fetchPredictions(query);
                if (list != null && list.size() > 0) {
                    // Send changes back to UI thread; the list is swapped there too.
                    Handler mainThread = new Handler(Looper.getMainLooper());
                    mainThread.postDelayed(() -> publishPredictions(list), 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The detail request asks only for id, name, address and coordinates, with a fresh session
     * token. The result arrives through the success or failure listener, not as a return value.
     */
    public void fetchPlace(Place wrapper) {
        try {
            final List<com.google.android.libraries.places.api.model.Place.Field> placeFields = Arrays.asList(
                    com.google.android.libraries.places.api.model.Place.Field.ID,
                    com.google.android.libraries.places.api.model.Place.Field.NAME,
                    com.google.android.libraries.places.api.model.Place.Field.ADDRESS,
                    com.google.android.libraries.places.api.model.Place.Field.LAT_LNG);
            FetchPlaceRequest request = FetchPlaceRequest.builder(wrapper.country, placeFields).setSessionToken(AutocompleteSessionToken.newInstance()).build();
            if (request != null)
                placesClient.fetchPlace(request).addOnSuccessListener(response -> onPlaceFetched(wrapper, response))
                        .addOnFailureListener(error -> PlacesAutocompleteAdapter.this.handleError(error));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof Place) {
                    Place place = (Place) resultValue;
                    return place.phone;
                } else return super.convertResultToString(resultValue);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; only a null convertView is inflated.
        if (convertView == null)
            convertView = LayoutInflater.from(this.context).inflate(R.layout.autocomplete_place_item, parent, false);
        Place item = predictions.get(position);
        TextView primaryView = convertView.findViewById(R.id.name_primary);
        TextView secondaryView = convertView.findViewById(R.id.name_secondary);
        primaryView.setText(item.phone);
        secondaryView.setText(item.city);
        // A line with no text is hidden, so a suggestion without secondary text takes a single
        // line.
        boolean hasPrimaryValue = item.phone != null && item.phone.length() > 0;
        boolean hasSecondaryValue = item.city != null && item.city.length() > 0;
        primaryView.setVisibility(hasPrimaryValue ? View.VISIBLE : View.GONE);
        secondaryView.setVisibility(hasSecondaryValue ? View.VISIBLE : View.GONE);
        return convertView;
    }

}
