// Stand-in for the phone's geocoding service: a shadow of Geocoder that answers from a list of places
// given by the host example or a test, nearest first.
package io.dcloud.uniplugin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

    public static List<Address> places = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<>(places);
        nearest.sort(Comparator.comparingDouble(
                place -> Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude)));
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }
}
