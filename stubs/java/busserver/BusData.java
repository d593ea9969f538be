/*
 * Part of a small stand-in for the bus information server, which can't be had here: the data file
 * (cities, lines with their stations and buses, addresses) and the geometry the answers need.
 */
package busserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class BusData {

    static final class City {
        int id;
        String name;
        List<Line> lines;
        List<Address> addresses;
    }

    /** A line; its stations are listed in direction 1 order, direction 2 runs them backwards. */
    static final class Line {
        int code;
        String name;
        int beginTime;
        int endTime;
        String price;
        List<Stop> stations;
        List<Bus> buses;
    }

    static final class Stop {
        String name;
        double lng;
        double lat;
    }

    /**
     * A bus on one direction of its line. position counts stations of that direction from 1:
     * 3.0 is at station 3, 3.4 is 40% of the way from station 3 to station 4.
     */
    static final class Bus {
        int bizType;
        int vehicleId;
        String license;
        double position;
    }

    static final class Address {
        String address;
        String detail;
        double lng;
        double lat;
    }

    private static final double EARTH_RADIUS_M = 6371000;

    List<City> cities;

    static BusData load() {
        try (InputStream in = BusData.class.getResourceAsStream("/busserver/bus-data.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, BusData.class);
        } catch (IOException e) {
            throw new IllegalStateException("bus-data.json unreadable", e);
        }
    }

    City city(int id) {
        for (City city : cities) {
            if (city.id == id) return city;
        }
        throw new IllegalArgumentException("unknown city " + id);
    }

    Line line(int code) {
        for (City city : cities) {
            for (Line line : city.lines) {
                if (line.code == code) return line;
            }
        }
        throw new IllegalArgumentException("unknown line " + code);
    }

    /** The stations of one direction in riding order; index i is StationNo i + 1. */
    static List<Stop> stops(Line line, int bizType) {
        if (bizType == 1) return line.stations;
        if (bizType != 2) throw new IllegalArgumentException("unknown direction " + bizType);
        List<Stop> reversed = new ArrayList<>(line.stations);
        Collections.reverse(reversed);
        return reversed;
    }

    /** Index of the station nearest the point. */
    static int nearest(List<Stop> stops, double lng, double lat) {
        int best = 0;
        for (int i = 1; i < stops.size(); i++) {
            if (metres(stops.get(i).lng, stops.get(i).lat, lng, lat)
                    < metres(stops.get(best).lng, stops.get(best).lat, lng, lat)) best = i;
        }
        return best;
    }

    /** Haversine distance in metres. */
    static double metres(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }

    /** Metres along the direction from station 1 to a position (see Bus.position). */
    static double along(List<Stop> stops, double position) {
        double total = 0;
        int i = 0;
        for (; i + 2 <= position; i++) total += segment(stops, i);
        if (i + 1 < position) total += (position - i - 1) * segment(stops, i);
        return total;
    }

    /** Metres from the station at index i to the next one. */
    static double segment(List<Stop> stops, int i) {
        Stop a = stops.get(i);
        Stop b = stops.get(i + 1);
        return metres(a.lng, a.lat, b.lng, b.lat);
    }

    /** Point [lng, lat] of a position, interpolated between its two stations. */
    static double[] point(List<Stop> stops, double position) {
        int i = (int) Math.floor(position) - 1;
        Stop a = stops.get(i);
        if (i + 1 >= stops.size()) return new double[]{a.lng, a.lat};
        Stop b = stops.get(i + 1);
        double f = position - i - 1;
        return new double[]{a.lng + (b.lng - a.lng) * f, a.lat + (b.lat - a.lat) * f};
    }
}
