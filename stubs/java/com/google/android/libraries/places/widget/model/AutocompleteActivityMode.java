// Stand-in for the Places SDK's AutocompleteActivityMode (com.google.android.libraries.places:places,
// not served by the registry): how the place picker is laid out.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
