// Stand-in for the Places SDK's PlacesClient: answers from the place list in stubs/places.txt.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {

    private static List<String[]> places;

    public PlacesClient() {
    }

    /** Every listed place whose "name, secondary text" holds the query, ignoring case. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        // A null or blank query becomes "", which every entry contains, so all listed places are
        // returned.
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> result = new ArrayList<>();
        for (String[] p : places()) {
            if ((p[1] + ", " + p[2]).toLowerCase(Locale.ROOT).contains(query)) {
                result.add(new AutocompletePrediction(p[0], p[1], p[2]));
            }
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(result));
    }

    /** Fails with IllegalArgumentException for an id not in the list. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        List<Place.Field> fields = request.getPlaceFields();
        for (String[] p : places()) {
            if (p[0].equals(request.getPlaceId())) {
                // The address is the name, a comma and the secondary text; fields not requested
                // stay null.
                Place place = new Place(
                        fields.contains(Place.Field.ID) ? p[0] : null,
                        fields.contains(Place.Field.NAME) ? p[1] : null,
                        fields.contains(Place.Field.ADDRESS) ? p[1] + ", " + p[2] : null,
                        fields.contains(Place.Field.LAT_LNG)
                                ? new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4])) : null);
                return Tasks.forResult(FetchPlaceResponse.newInstance(place));
            }
        }
        // The Places SDK fails with ApiException here instead.
        return Tasks.forException(new IllegalArgumentException("Place not found: " + request.getPlaceId()));
    }

    private static synchronized List<String[]> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = open()) {
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] p = line.split("\\|");
                        // Entries must be id|name|secondary|lat|lng; lines starting with # and
                        // other lines are skipped.
                        if (!line.startsWith("#") && p.length == 5) places.add(p);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return places;
    }

    // stubs/places.txt is on the class path (pom.xml's resources).
    private static InputStream open() {
        return PlacesClient.class.getClassLoader().getResourceAsStream("places.txt");
    }
}
