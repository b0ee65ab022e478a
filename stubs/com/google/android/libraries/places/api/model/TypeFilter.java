// Stand-in for the Places SDK's TypeFilter (the stand-in client does not filter by type).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
