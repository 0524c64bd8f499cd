package com.dalrodex.ads;

/**
 * The key of one provider list of the configuration. Any part may be null (AdLogic looks up a
 * null country when the location is unknown).
 */
public class AdConfigurationParameters {
    private final String mLocation;
    private final String mOS;
    private final String mType;

    public AdConfigurationParameters(String location, String os, String type) {
        mLocation = location;
        mOS = os;
        mType = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdConfigurationParameters)) {
            return false;
        }
        AdConfigurationParameters other = (AdConfigurationParameters) o;
        return same(mLocation, other.mLocation) && same(mOS, other.mOS) && same(mType, other.mType);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * hash(mLocation) + hash(mOS)) + hash(mType);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }
}
