package com.weibo.tqt.util;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import sina.mobile.tianqitongtv.R;

/**
 * The offline city directory (res/raw/city_directory.csv): provinces, their cities and the
 * cities' districts, each place with its city code and coordinates. A district's full name is
 * "City.District". The directory holds Chinese places only, so asking for the other names
 * (chinese == false) gives an empty list.
 */
public final class AddressFormatter {

    /** The code of "no city". */
    private static final String NO_CITY = "WMXX5999";

    /** A fix farther than this from every place matches none. */
    private static final double MAX_DISTANCE_KM = 100;

    /**
     * One CSV row; a row whose name equals its city is the city's own entry.
     */
    private static final class Place {
        String province, city, name, code;
        double latitude, longitude;

        boolean isCity() {
            return name.equals(city);
        }

        String fullName() {
            return city + "." + name;
        }
    }

    private static ArrayList<Place> places;

    /**
     * Loaded once under the class lock; every later call returns the same list.
     */
    private static synchronized ArrayList<Place> places(Resources res) {
        if (places == null) {
            ArrayList<Place> list = new ArrayList<Place>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        res.openRawResource(R.raw.city_directory), "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    // Fields are comma-split; comment lines and rows with fewer than six fields
                    // are skipped.
                    String[] f = StringUtils.splitByChar(line.trim(), ',');
                    if (line.startsWith("#") || f.length < 6) {
                        continue;
                    }
                    Place p = new Place();
                    p.province = f[0];
                    p.city = f[1];
                    p.name = f[2];
                    p.code = f[3];
                    // A malformed coordinate throws and ends the whole read; the rows before it
                    // are kept.
                    p.latitude = Double.parseDouble(f[4]);
                    p.longitude = Double.parseDouble(f[5]);
                    list.add(p);
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored even after a failed read, so a partial or empty directory is kept for the
            // life of the process with no retry.
            places = list;
        }
        return places;
    }

    /**
     * Linear and case-insensitive; the first row with the code wins.
     */
    private static Place byCode(Resources res, String code) {
        for (Place p : places(res)) {
            if (p.code.equalsIgnoreCase(code)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Provinces in file order, each listed once.
     */
    public static ArrayList<String> getProvinceNames(Resources res, boolean chinese) {
        ArrayList<String> names = new ArrayList<String>();
        for (Place p : places(res)) {
            if (chinese && !names.contains(p.province)) {
                names.add(p.province);
            }
        }
        return names;
    }

    /**
     * The cities of a province. A municipality's list starts with the municipality itself and goes
     * on with its districts.
     */
    public static ArrayList<String> getCityNames(Resources res, boolean chinese, String province) {
        ArrayList<String> names = new ArrayList<String>();
        for (Place p : places(res)) {
            if (chinese && p.province.equals(province)) {
                // Example: rows (Beijing, Beijing) and (Beijing, Haidian) under province Beijing
                // give ["Beijing", "Haidian"]; a normal province lists each city once.
                String name = p.city.equals(province) ? p.name : p.city;
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** The places of a city, by full name ("City.District"), the city itself first. */
    public static ArrayList<String> getDistrictNames(Resources res, boolean chinese, String city) {
        ArrayList<String> names = new ArrayList<String>();
        for (Place p : places(res)) {
            // The city's own row is included, as "City.City"; duplicates are not removed.
            if (chinese && p.city.equals(city)) {
                names.add(p.fullName());
            }
        }
        return names;
    }

    /** The code of a place named plainly or by full name; a plain name prefers a city. */
    public static String getCityCode(Resources res, String name) {
        Place found = null;
        for (Place p : places(res)) {
            // A full-name match returns at once, ahead of any plain-name match.
            if (p.fullName().equals(name)) {
                return p.code;
            }
            // A plain name keeps the first match unless a later match is a city; of two districts
            // with one name, the first wins.
            if (p.name.equals(name) && (found == null || p.isCity())) {
                found = p;
            }
        }
        return found != null ? found.code : null;
    }

    /**
     * The code of the place an address names (a district, named with its city, before the city;
     * else the longest name), else of the nearest place within 100 km, else WMXX5999.
     */
    public static String getCityCode(Resources res, double latitude, double longitude, String address) {
        Place named = null;
        TopFiveList nearest = new TopFiveList();
        ArrayList<Place> all = places(res);
        for (int i = 0; i < all.size(); i++) {
            Place p = all.get(i);
            // A place counts only if the address holds both its name and its city's name; a later
            // match replaces a kept city or a shorter name.
            if (address != null && address.contains(p.name) && address.contains(p.city)
                    && (named == null || named.isCity() || p.name.length() > named.name.length())) {
                named = p;
            }
            // Every place is offered, even after a name match; the row index travels as a double
            // and is cast back below.
            nearest.offer(distanceKm(latitude, longitude, p.latitude, p.longitude), new double[] { i });
        }
        if (named != null) {
            return named.code;
        }
        // Candidate 0 is taken as the nearest; with no places it is null and the result is
        // WMXX5999.
        TopFiveList.Candidate best = nearest.getCandidates()[0];
        // Inclusive: a place exactly 100 km away still matches.
        if (best != null && best.distance <= MAX_DISTANCE_KM) {
            return all.get((int) best.values[0]).code;
        }
        return NO_CITY;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine on a 6371 km sphere; one degree of latitude gives about 111.2 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String getCityName(Resources res, String code, String fallback) {
        Place p = byCode(res, code);
        // Only the place's own name, without its city; use getFullName for "City.District".
        return p != null ? p.name : fallback;
    }

    /** The full name, "City.District", of a code; the fallback when the code is unknown. */
    public static String getFullName(Resources res, String code, String fallback) {
        Place p = byCode(res, code);
        return p != null ? p.fullName() : fallback;
    }

    /** The province of a code, or "" when the code is unknown. */
    public static String getRegion(Resources res, String code) {
        Place p = byCode(res, code);
        return p != null ? p.province : "";
    }

    /** The code of the city now shown. */
    public static String getCurrentCity(Context context) {
        // "" when no city has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("locate_citycode", "");
    }
}
