package com.dalrodex.services.location;

/**
 * Where the user is, as far as the ads configuration cares: an ISO country code ("DE") and the
 * code of its continent ("EU"). The continent is null for a country not in the table.
 */
public class Location {
    private final String mCountryCode;
    private final String mContinentCode;

    public Location(String countryCode, String continentCode) {
        mCountryCode = countryCode;
        mContinentCode = continentCode;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public String getmContinentCode() {
        return mContinentCode;
    }
}
