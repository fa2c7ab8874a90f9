// Stand-in for Google Places' com.google.android.libraries.places.api.net.PlacesClient: a client made with the API key.
package com.google.android.libraries.places.api.net;

public class PlacesClient {

    public PlacesClient(String apiKey) {
    }
}
