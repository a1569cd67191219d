/*
 * Turns a latitude and longitude into at most one postal address through the platform Geocoder,
 * giving null instead of throwing when lookup fails.
 */
package app.storage.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddressResolver {

    public static final @NotNull AddressResolver INSTANCE = new AddressResolver();

    private AddressResolver() {}

    public static @Nullable Address reverseGeocode(@NotNull Context context, double latitude, double longitude) {
        List<Address> results = null;
        try {
            // Asks for at most one result, so the list is either empty or holds the single best
            // match.
            results = new Geocoder(context).getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Null from a failed call and an empty list, where nothing was found, both end in null.
        if (results != null && !results.isEmpty()) {
            return results.get(0);
        }
        return null;
    }
}
