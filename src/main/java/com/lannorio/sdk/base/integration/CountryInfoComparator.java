package com.lannorio.sdk.base.integration;

import com.lannorio.sdk.base.entity.CountryInfo;

import java.util.Comparator;

public class CountryInfoComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        CountryInfo sortModel1 = (CountryInfo) o1;
        CountryInfo sortModel2 = (CountryInfo) o2;
        return compareCountries(sortModel1, sortModel2);
    }

    public int compareCountries(CountryInfo country1, CountryInfo country2) {
        // Letters "@" sort first and "#" sort last. When both items hold the same marker, the
        // result is still -1 or 1 rather than 0.
        if (country1.sortLetters.equals("@") || country2.sortLetters.equals("#")) {
            return -1;
        } else if (country1.sortLetters.equals("#") || country2.sortLetters.equals("@")) {
            return 1;
        } else {
            return country1.sortLetters.compareTo(country2.sortLetters);
        }
    }

}
