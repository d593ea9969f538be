/*
 * A small stand-in for the bus information server, which can't be had here. It serves the app's
 * WebService endpoints over the JDK's HTTP server and computes every answer from its own data file
 * (/busserver/bus-data.json): keyword search, line details, bus positions, arrivals ahead of a
 * station, the nearest station and plans between two points, direct or with one change of bus.
 * Buses stand where the data puts them.
 */
package busserver;

import busserver.BusData.Address;
import busserver.BusData.Bus;
import busserver.BusData.City;
import busserver.BusData.Line;
import busserver.BusData.Stop;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BusServer {

    private static final double BUS_METRES_PER_SECOND = 20000 / 3600.0;
    private static final double WALK_METRES_PER_SECOND = 1.2;
    /** Closer than this, the plan is to walk. */
    private static final double TOO_CLOSE_METRES = 500;
    /** Longest walk to or from a station a plan accepts. */
    private static final double MAX_WALK_METRES = 2000;

    private final BusData data = BusData.load();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;

    public static BusServer start(int port) throws IOException {
        BusServer busServer = new BusServer();
        busServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        busServer.server.createContext("/", busServer::handle);
        busServer.server.start();
        return busServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BusServer busServer = start(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + busServer.getPort() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, Object> envelope = new LinkedHashMap<>();
        int status = 200;
        try {
            Object result = answer(path, params);
            if (result == null) status = 404;
            envelope.put("Code", status);
            envelope.put("Result", result);
        } catch (IllegalArgumentException e) {
            envelope.put("Code", 500);
            envelope.put("Result", null);
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The Result of one endpoint; null for an unknown path. */
    private Object answer(String path, Map<String, List<String>> p) {
        switch (path) {
            case "GetCity": {
                List<Object> cities = new ArrayList<>();
                for (City city : data.cities) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("CityId", city.id);
                    m.put("CityName", city.name);
                    cities.add(m);
                }
                return cities;
            }
            case "GetLines": {
                City city = data.city(intParam(p, "CityId"));
                String keyword = stringParam(p, "Line").toLowerCase();
                List<Object> lines = new ArrayList<>();
                for (Line line : city.lines) {
                    if (!line.name.toLowerCase().contains(keyword)) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("LineCode", line.code);
                    m.put("LineName", line.name);
                    lines.add(m);
                }
                return lines;
            }
            case "GetAddress": {
                City city = data.city(intParam(p, "CityId"));
                String keyword = stringParam(p, "Address").toLowerCase();
                List<Object> addresses = new ArrayList<>();
                for (Address address : city.addresses) {
                    if (!address.address.toLowerCase().contains(keyword)) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Lat", address.lat);
                    m.put("Lng", address.lng);
                    m.put("Address", address.address);
                    m.put("Detail", address.detail);
                    addresses.add(m);
                }
                return addresses;
            }
            case "GetLineDetail": {
                Line line = data.line(intParam(p, "LineCode"));
                int bizType = intParam(p, "BizType");
                List<Stop> stops = BusData.stops(line, bizType);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("LineName", line.name);
                m.put("LineCode", line.code);
                m.put("BeginTime", line.beginTime);
                m.put("EndTime", line.endTime);
                m.put("Price", line.price);
                List<Object> sites = new ArrayList<>();
                for (int i = 0; i < stops.size(); i++) sites.add(station(stops, i, bizType));
                m.put("Sites", sites);
                return m;
            }
            case "GetFinaStationByLine": {
                Line line = data.line(intParam(p, "LineCode"));
                int bizType = intParam(p, "BizType");
                List<Stop> stops = BusData.stops(line, bizType);
                List<Object> buses = new ArrayList<>();
                for (Bus bus : line.buses) {
                    if (bus.bizType == bizType) buses.add(bus(stops, bus, boundStation(bus)));
                }
                return buses;
            }
            case "GetNearLineStations": {
                Line line = data.line(intParam(p, "LineCode"));
                int bizType = intParam(p, "BizType");
                List<Stop> stops = BusData.stops(line, bizType);
                return station(stops, BusData.nearest(stops, doubleParam(p, "Lng"), doubleParam(p, "Lat")), bizType);
            }
            case "GetLineStations":
                return arrivals(p);
            case "GetTransmit":
                return plans(data.city(intParam(p, "CityId")), doubleParam(p, "Lng1"), doubleParam(p, "Lat1"),
                        doubleParam(p, "Lng2"), doubleParam(p, "Lat2"), intParam(p, "Type"));
            case "GetStations": {
                City city = data.city(intParam(p, "CityId"));
                String keyword = stringParam(p, "StationName").toLowerCase();
                List<Object> stations = new ArrayList<>();
                List<String> seen = new ArrayList<>();
                for (Line line : city.lines) {
                    for (int bizType = 1; bizType <= 2; bizType++) {
                        List<Stop> stops = BusData.stops(line, bizType);
                        for (int i = 0; i < stops.size(); i++) {
                            String name = stops.get(i).name;
                            if (!name.toLowerCase().contains(keyword) || seen.contains(name)) continue;
                            seen.add(name);
                            stations.add(station(stops, i, bizType));
                        }
                    }
                }
                return stations;
            }
            case "Connection": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Ip", "127.0.0.1");
                m.put("Port", getPort());
                return m;
            }
            default:
                return null;
        }
    }

    /** One BusArrivalResult per (Lines, BizTypes, StationNos) triple, in request order. */
    private List<Object> arrivals(Map<String, List<String>> p) {
        List<String> lineCodes = listParam(p, "Lines");
        List<String> bizTypes = listParam(p, "BizTypes");
        List<String> stationNos = listParam(p, "StationNos");
        if (bizTypes.size() != lineCodes.size() || stationNos.size() != lineCodes.size()) {
            throw new IllegalArgumentException("Lines, BizTypes and StationNos differ in length");
        }
        List<Object> results = new ArrayList<>();
        for (int i = 0; i < lineCodes.size(); i++) {
            Line line = data.line(Integer.parseInt(lineCodes.get(i)));
            int bizType = Integer.parseInt(bizTypes.get(i));
            int stationNo = Integer.parseInt(stationNos.get(i));
            List<Stop> stops = BusData.stops(line, bizType);
            if (stationNo < 1 || stationNo > stops.size()) {
                throw new IllegalArgumentException("unknown station " + stationNo);
            }
            List<Map<String, Object>> buses = new ArrayList<>();
            for (Bus bus : line.buses) {
                if (bus.bizType == bizType && bus.position <= stationNo) buses.add(bus(stops, bus, stationNo));
            }
            buses.sort(Comparator.comparingDouble(b -> (Double) b.get("Distance")));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("LineName", line.name);
            m.put("LineCode", line.code);
            m.put("BizType", bizType);
            m.put("BeginStationName", stops.get(0).name);
            m.put("BeginStationNo", 1);
            m.put("EndStationName", stops.get(stops.size() - 1).name);
            m.put("EndStationNo", stops.size());
            m.put("BeginTime", line.beginTime);
            m.put("EndTime", line.endTime);
            m.put("StationNo", stationNo);
            m.put("StationName", stops.get(stationNo - 1).name);
            m.put("Stations", buses);
            results.add(m);
        }
        return results;
    }

    /** A ride on one line direction between two of its stations, with the walks before and after it. */
    private static final class Ride {
        Line line;
        int bizType;
        List<Stop> stops;
        int board;
        int alight;
        double walk1;
        double rideMetres;
        double walk2;

        int seconds() {
            return walkSeconds(walk1) + (int) Math.ceil(rideMetres / BUS_METRES_PER_SECOND) + walkSeconds(walk2);
        }
    }

    /** A ride from index board to index alight of a direction; null when it goes nowhere. */
    private static Ride ride(Line line, int bizType, List<Stop> stops, int board, int alight) {
        if (alight <= board) return null;
        Ride ride = new Ride();
        ride.line = line;
        ride.bizType = bizType;
        ride.stops = stops;
        ride.board = board;
        ride.alight = alight;
        ride.rideMetres = BusData.along(stops, alight + 1) - BusData.along(stops, board + 1);
        return ride;
    }

    private static int seconds(List<Ride> trip) {
        int seconds = 0;
        for (Ride ride : trip) seconds += ride.seconds();
        return seconds;
    }

    private static double walking(List<Ride> trip) {
        double metres = 0;
        for (Ride ride : trip) metres += ride.walk1 + ride.walk2;
        return metres;
    }

    /** Whether a station of that name lies at an index from..to-1 of the direction. */
    private static boolean serves(List<Stop> stops, int from, int to, String name) {
        for (int i = from; i < to; i++) {
            if (stops.get(i).name.equals(name)) return true;
        }
        return false;
    }

    private List<Object> plans(City city, double lng1, double lat1, double lng2, double lat2, int type) {
        if (type < 0 || type > 2) throw new IllegalArgumentException("unknown plan type " + type);
        List<Object> plans = new ArrayList<>();
        double direct = BusData.metres(lng1, lat1, lng2, lat2);
        if (direct < TOO_CLOSE_METRES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Distance", (int) Math.round(direct));
            m.put("Price", 0.0);
            m.put("TimeSpan", walkSeconds(direct));
            m.put("WalkDistance", (int) Math.round(direct));
            m.put("Steps", new ArrayList<>());
            m.put("Instructions", String.format("起点与终点相距约%d米，建议步行前往", Math.round(direct)));
            plans.add(m);
            return plans;
        }
        // Every line direction, boarded at the station nearest the start and left at the one nearest the end.
        List<Line> lines = new ArrayList<>();
        List<Integer> bizTypes = new ArrayList<>();
        for (Line line : city.lines) {
            for (int bizType = 1; bizType <= 2; bizType++) {
                lines.add(line);
                bizTypes.add(bizType);
            }
        }
        List<List<Ride>> trips = new ArrayList<>();
        for (int a = 0; a < lines.size(); a++) {
            List<Stop> first = BusData.stops(lines.get(a), bizTypes.get(a));
            int board = BusData.nearest(first, lng1, lat1);
            Stop on = first.get(board);
            double walk1 = BusData.metres(lng1, lat1, on.lng, on.lat);
            if (walk1 > MAX_WALK_METRES) continue;
            for (int b = 0; b < lines.size(); b++) {
                List<Stop> last = BusData.stops(lines.get(b), bizTypes.get(b));
                int alight = BusData.nearest(last, lng2, lat2);
                Stop off = last.get(alight);
                double walk2 = BusData.metres(off.lng, off.lat, lng2, lat2);
                if (walk2 > MAX_WALK_METRES) continue;
                List<Ride> best = null;
                if (a == b) {
                    Ride ride = ride(lines.get(a), bizTypes.get(a), first, board, alight);
                    if (ride != null) best = Collections.singletonList(ride);
                } else if (lines.get(a) != lines.get(b) && !serves(first, board, first.size(), off.name)
                        && !serves(last, 0, alight, on.name)) {
                    // One change, at a station both lines serve (same name); none where the first
                    // line goes on to the end's station or the second one comes by the start's.
                    for (int i = board + 1; i < first.size(); i++) {
                        for (int j = 0; j < alight; j++) {
                            if (!first.get(i).name.equals(last.get(j).name)) continue;
                            Ride ride1 = ride(lines.get(a), bizTypes.get(a), first, board, i);
                            Ride ride2 = ride(lines.get(b), bizTypes.get(b), last, j, alight);
                            ride2.walk1 = BusData.metres(first.get(i).lng, first.get(i).lat, last.get(j).lng, last.get(j).lat);
                            if (ride2.walk1 > MAX_WALK_METRES) continue;
                            List<Ride> trip = Arrays.asList(ride1, ride2);
                            if (best == null || seconds(trip) < seconds(best)) best = trip;
                        }
                    }
                }
                if (best == null) continue;
                best.get(0).walk1 = walk1;
                best.get(best.size() - 1).walk2 = walk2;
                trips.add(best);
            }
        }
        Comparator<List<Ride>> order = Comparator.comparingInt(BusServer::seconds);
        if (type == 1) order = Comparator.comparingInt((List<Ride> t) -> t.size()).thenComparing(order);
        if (type == 2) order = Comparator.comparingDouble(BusServer::walking).thenComparing(order);
        trips.sort(order);
        // Trips riding between the same stations make one plan whose bus steps list all their lines.
        Map<String, List<List<Ride>>> grouped = new LinkedHashMap<>();
        for (List<Ride> trip : trips) {
            StringBuilder key = new StringBuilder();
            for (Ride ride : trip) key.append(ride.stops.get(ride.board).name).append('|').append(ride.stops.get(ride.alight).name).append('>');
            grouped.computeIfAbsent(key.toString(), k -> new ArrayList<>()).add(trip);
        }
        for (List<List<Ride>> group : grouped.values()) plans.add(plan(group, lng1, lat1, lng2, lat2));
        return plans;
    }

    private Map<String, Object> plan(List<List<Ride>> group, double lng1, double lat1, double lng2, double lat2) {
        List<Ride> trip = group.get(0);
        List<Object> steps = new ArrayList<>();
        double lng = lng1, lat = lat1, metres = 0, price = 0;
        for (int k = 0; k < trip.size(); k++) {
            Ride first = trip.get(k);
            Stop on = first.stops.get(first.board);
            Stop off = first.stops.get(first.alight);
            if (k == 0 || first.walk1 > 0) {
                steps.add(step(5, new ArrayList<>(), String.format("步行约%d米到%s", Math.round(first.walk1), on.name),
                        walkSeconds(first.walk1), first.walk1, lng, lat, on.lng, on.lat));
            }
            List<Object> lines = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (List<Ride> other : group) {
                Ride ride = other.get(k);
                if (names.contains(ride.line.name)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("LineName", ride.line.name);
                m.put("BeginStationName", ride.stops.get(0).name);
                m.put("BeginStationNo", 1);
                m.put("EndStationName", ride.stops.get(ride.stops.size() - 1).name);
                m.put("EndStationNo", ride.stops.size());
                m.put("StationName1", ride.stops.get(ride.board).name);
                m.put("StationNo1", ride.board + 1);
                m.put("StationName2", ride.stops.get(ride.alight).name);
                m.put("StationNo2", ride.alight + 1);
                m.put("LineCode", ride.line.code);
                m.put("BizType", ride.bizType);
                lines.add(m);
                names.add(ride.line.name);
            }
            steps.add(step(3, lines, String.format("乘坐%s，在%s上车，经过%d站，到%s下车", String.join("/", names),
                    on.name, first.alight - first.board, off.name),
                    (int) Math.ceil(first.rideMetres / BUS_METRES_PER_SECOND), first.rideMetres, on.lng, on.lat, off.lng, off.lat));
            lng = off.lng;
            lat = off.lat;
            metres += first.walk1 + first.rideMetres + first.walk2;
            price += Double.parseDouble(first.line.price);
        }
        Ride last = trip.get(trip.size() - 1);
        steps.add(step(5, new ArrayList<>(), String.format("步行约%d米到达终点", Math.round(last.walk2)),
                walkSeconds(last.walk2), last.walk2, lng, lat, lng2, lat2));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Distance", (int) Math.round(metres));
        m.put("Price", price);
        m.put("TimeSpan", seconds(trip));
        m.put("WalkDistance", (int) Math.round(walking(trip)));
        m.put("Steps", steps);
        m.put("Instructions", "");
        return m;
    }

    private static Map<String, Object> step(int type, List<Object> lines, String desc, int seconds, double metres,
                                            double lng1, double lat1, double lng2, double lat2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Lines", lines);
        m.put("Desc", desc);
        m.put("TimeSpan", seconds);
        m.put("Distance", (int) Math.round(metres));
        m.put("Type", type);
        m.put("Lng1", lng1);
        m.put("Lat1", lat1);
        m.put("Lng2", lng2);
        m.put("Lat2", lat2);
        return m;
    }

    private static int walkSeconds(double metres) {
        return (int) Math.ceil(metres / WALK_METRES_PER_SECOND);
    }

    /** StationEntity of the station at index i of a direction. */
    private static Map<String, Object> station(List<Stop> stops, int i, int bizType) {
        boolean last = i == stops.size() - 1;
        double next = last ? 0 : BusData.segment(stops, i);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("StationNo", i + 1);
        m.put("StationName", stops.get(i).name);
        m.put("Lat", stops.get(i).lat);
        m.put("Lng", stops.get(i).lng);
        m.put("NextDistance", (int) Math.round(next));
        m.put("NextTime", (int) Math.ceil(next / BUS_METRES_PER_SECOND / 60));
        m.put("BizType", bizType);
        return m;
    }

    /**
     * The station a bus is bound to: the one it stands at, the next one once past half way
     * (arriving), else the one it left.
     */
    private static int boundStation(Bus bus) {
        double passed = Math.floor(bus.position);
        return bus.position - passed >= 0.5 ? (int) passed + 1 : (int) passed;
    }

    /** BusEntity of a bus, with Sites, Distance and TimeSpan left to the target station (0 once past it). */
    private static Map<String, Object> bus(List<Stop> stops, Bus bus, int target) {
        int bound = boundStation(bus);
        double left = Math.max(0, BusData.along(stops, target) - BusData.along(stops, bus.position));
        double sinceStation = BusData.along(stops, bus.position) - BusData.along(stops, Math.floor(bus.position));
        double[] point = BusData.point(stops, bus.position);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Lat", point[1]);
        m.put("Lng", point[0]);
        m.put("CarLicense", bus.license);
        m.put("TimeSpan", (int) Math.ceil(Math.round(left) / BUS_METRES_PER_SECOND / 60));
        m.put("Sites", (int) Math.max(0, Math.ceil(target - bus.position)));
        m.put("Distance", (double) Math.round(left));
        m.put("Type", bound >= bus.position ? 1 : 2);
        m.put("VehicleID", bus.vehicleId);
        m.put("StationName", stops.get(bound - 1).name);
        m.put("StationNo", bound);
        m.put("Time", new SimpleDateFormat("HH:mm:ss").format(
                new Date(System.currentTimeMillis() - Math.round(sinceStation / BUS_METRES_PER_SECOND * 1000))));
        return m;
    }

    private static int intParam(Map<String, List<String>> p, String name) {
        return Integer.parseInt(stringParam(p, name).trim());
    }

    private static double doubleParam(Map<String, List<String>> p, String name) {
        return Double.parseDouble(stringParam(p, name).trim());
    }

    private static String stringParam(Map<String, List<String>> p, String name) {
        return listParam(p, name).get(0);
    }

    private static List<String> listParam(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        if (values == null || values.isEmpty()) throw new IllegalArgumentException("missing " + name);
        return values;
    }

    private static void parse(String encoded, Map<String, List<String>> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(name)) into.put(name, new ArrayList<>());
            into.get(name).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
