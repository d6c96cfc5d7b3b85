/*
 * Orders CountryInfo entries by section letter, with "@" first and "#" last, then by sort key. "#"
 * is also the letter LetterIndexer gives to names not starting with A–Z.
 */
package com.lannorio.sdk.base.integration;

import com.lannorio.sdk.base.entity.CountryInfo;

import java.util.Comparator;

public class CountryInfoComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts without checking, so anything but CountryInfo throws
        // ClassCastException.
        CountryInfo sortModel1 = (CountryInfo) o1;
        CountryInfo sortModel2 = (CountryInfo) o2;
        return compareCountries(sortModel1, sortModel2);
    }

    public int compareCountries(CountryInfo country1, CountryInfo country2) {
        // Letters "@" sort first and "#" sort last; within one letter the sort keys decide.
        if (country1.sortLetters.equals(country2.sortLetters)) {
            return country1.country_SortKey.compareTo(country2.country_SortKey);
        } else if (country1.sortLetters.equals("@") || country2.sortLetters.equals("#")) {
            // "@" against "#" returns -1 here, and "#" against "@" returns 1 from the next branch,
            // so the two orders agree.
            return -1;
        } else if (country1.sortLetters.equals("#") || country2.sortLetters.equals("@")) {
            return 1;
        } else {
            return country1.sortLetters.compareTo(country2.sortLetters);
        }
    }

}
