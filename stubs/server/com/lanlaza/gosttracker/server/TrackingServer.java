/*
 * STAND-IN for the tracking server that commands the devices on the boats, which can't be had
 * here. It serves the six endpoints of assets/params.properties on 127.0.0.1 (port 8089) with the
 * JDK's HTTP server, from the users, units and position messages of tracking-data.json beside it.
 */
package com.lanlaza.gosttracker.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class TrackingServer {
    public static final int PORT = 8089;

    public static class Data {
        public List<User> users = new ArrayList<>();
    }

    public static class User {
        public String id, password;
        public List<Unit> units = new ArrayList<>();
    }

    public static class Unit {
        public String id, name, fleet, type, output, armed, geoRad;
        public List<Message> messages = new ArrayList<>();
    }

    public static class Message {
        public String rid, lat, lng, speed, heading, poi, time, status, warning, alert;
        public List<State> states = new ArrayList<>();
    }

    public static class State {
        public String name;
        @SerializedName("$")
        public String value;

        State(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** Detail of the fault for an unknown token; null leaves the field out. */
    public String sessionFaultDetail = "The token is unknown or has expired.";
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, User> sessions = new HashMap<>();
    private Data data;
    private long nextRid;
    private long lastFid;

    public TrackingServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/login", e -> answer(e, login(body(e))));
        http.createContext("/lastidentifier", e -> answer(e, lastIdentifier(body(e))));
        http.createContext("/delivery", e -> answer(e, delivery(body(e))));
        http.createContext("/output", e -> answer(e, command(body(e), "output")));
        http.createContext("/geofence", e -> answer(e, command(body(e), "geofence")));
        http.createContext("/pollunitlocation", e -> answer(e, command(body(e), "poll")));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Back to the data file: sessions, commands and added messages are forgotten.
     */
    public synchronized void reset() {
        data = gson.fromJson(new InputStreamReader(TrackingServer.class.getResourceAsStream("/tracking-data.json"),
                StandardCharsets.UTF_8), Data.class);
        sessions.clear();
        lastFid = 0;
        nextRid = 0;
        for (User user : data.users) {
            for (Unit unit : user.units) {
                for (Message message : unit.messages) {
                    nextRid = Math.max(nextRid, Long.parseLong(message.rid));
                }
            }
        }
        nextRid++;
    }

    public synchronized User user(String id) {
        for (User user : data.users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public synchronized Unit unit(String userId, String unitId) {
        for (Unit unit : user(userId).units) {
            if (unit.id.equals(unitId)) {
                return unit;
            }
        }
        return null;
    }

    private JsonObject body(HttpExchange exchange) {
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private void answer(HttpExchange exchange, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static Map<String, Object> fault(String code, String string, String detail) {
        Map<String, Object> fault = new LinkedHashMap<>();
        fault.put("FaultCode", code);
        fault.put("FaultString", string);
        fault.put("Detail", detail);
        return wrap("Fault", fault);
    }

    private static Map<String, Object> wrap(String name, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(name, value);
        return map;
    }

    private Map<String, Object> noSession() {
        return fault("InvalidToken", "Session expired", sessionFaultDetail);
    }

    synchronized Object login(JsonObject body) {
        User user = user(String.valueOf(text(body, "userid")));
        if (user == null || !user.password.equals(text(body, "password"))) {
            return fault("AccessDenied", "Access denied", "Wrong user or password.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return wrap("LoginResponse", wrap("Token", token));
    }

    synchronized Object lastIdentifier(JsonObject body) {
        User user = sessions.get(text(body, "token"));
        if (user == null) {
            return noSession();
        }
        long highest = -1;
        for (Unit unit : user.units) {
            for (Message message : unit.messages) {
                highest = Math.max(highest, Long.parseLong(message.rid));
            }
        }
        Map<String, Object> identifier = new LinkedHashMap<>();
        identifier.put("ForwardMessage", wrap("nid", String.valueOf(lastFid)));
        identifier.put("ReturnMessage", wrap("rid", highest < 0 ? "" : String.valueOf(highest)));
        return wrap("LastIdentifier", identifier);
    }

    /**
     * Without rid the latest message of each unit; with rid every message from it on, oldest
     * first. One message is sent as an object, several as a list, none as an empty list.
     */
    synchronized Object delivery(JsonObject body) {
        User user = sessions.get(text(body, "token"));
        if (user == null) {
            return noSession();
        }
        String rid = text(body, "rid");
        List<Map<String, Object>> messages = new ArrayList<>();
        List<Object[]> found = new ArrayList<>();
        for (Unit unit : user.units) {
            for (Message message : unit.messages) {
                boolean latest = message == unit.messages.get(unit.messages.size() - 1);
                if (rid == null ? latest : Long.parseLong(message.rid) >= Long.parseLong(rid)) {
                    found.add(new Object[]{unit, message});
                }
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(((Message) a[1]).rid), Long.parseLong(((Message) b[1]).rid)));
        for (Object[] pair : found) {
            messages.add(returnMessage((Unit) pair[0], (Message) pair[1]));
        }
        if (messages.isEmpty()) {
            return wrap("MessageDelivery", new ArrayList<>());
        }
        return wrap("MessageDelivery", wrap("ReturnMessage", messages.size() == 1 ? messages.get(0) : messages));
    }

    private static Map<String, Object> returnMessage(Unit unit, Message message) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("$", message.status);
        status.put("code", "0");
        status.put("time", message.time);

        Map<String, Object> position = new LinkedHashMap<>();
        position.put("Altitude", "0");
        position.put("Longitude", message.lng);
        position.put("Heading", message.heading);
        position.put("Speed", message.speed);
        position.put("Latitude", message.lat);
        position.put("valid", "1");
        position.put("POI", message.poi);

        Map<String, Object> messageData = new LinkedHashMap<>();
        messageData.put("PositionReport", position);
        if (message.warning != null) {
            messageData.put("Warning", message.warning);
        }
        if (message.alert != null) {
            messageData.put("Alert", message.alert);
        }
        messageData.put("StateData", wrap("State", oneOrList(message.states)));

        List<State> unitStates = new ArrayList<>();
        unitStates.add(new State("Output", unit.output));
        unitStates.add(new State("SystemArmed", unit.armed));
        unitStates.add(new State("GeoRad", unit.geoRad));
        Map<String, Object> unitData = new LinkedHashMap<>();
        unitData.put("Tag", new State("TYPE", unit.type));
        unitData.put("UnitStateData", wrap("State", unitStates));

        Map<String, Object> adc = new LinkedHashMap<>();
        adc.put("$", unit.id);
        adc.put("transport", "satellite");

        Map<String, Object> returnMessage = new LinkedHashMap<>();
        returnMessage.put("rid", message.rid);
        returnMessage.put("Status", status);
        returnMessage.put("Fleet", unit.fleet);
        returnMessage.put("Unit", unit.name);
        returnMessage.put("AdC", adc);
        returnMessage.put("MessageData", messageData);
        returnMessage.put("UnitData", unitData);
        return returnMessage;
    }

    private static Object oneOrList(List<State> states) {
        return states.size() == 1 ? states.get(0) : states;
    }

    /**
     * output: the pulse "0" then "1" toggles the armed state; geofence: sets it to arm; poll: the
     * unit reports its position again. An armed-state change is reported as a new message.
     */
    synchronized Object command(JsonObject body, String kind) {
        User user = sessions.get(text(body, "token"));
        if (user == null) {
            return noSession();
        }
        Unit unit = null;
        for (Unit candidate : user.units) {
            if (candidate.id.equals(text(body, "unitID"))) {
                unit = candidate;
            }
        }
        if (unit == null) {
            return fault("UnknownUnit", "Unknown unit", "The user has no unit " + text(body, "unitID") + ".");
        }
        String arm = text(body, "arm");
        if (kind.equals("output")) {
            if ("1".equals(arm) && "0".equals(unit.output)) {
                setArmed(unit, "1".equals(unit.armed) ? "0" : "1");
            }
            unit.output = arm;
        } else if (kind.equals("geofence")) {
            setArmed(unit, arm);
        } else {
            addMessage(unit, "Location polled", new ArrayList<>());
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("$", "Delivered");
        status.put("code", "0");
        status.put("time", now());
        Map<String, Object> forward = new LinkedHashMap<>();
        forward.put("fid", String.valueOf(++lastFid));
        forward.put("key", kind + ":" + unit.id);
        forward.put("Status", status);
        return wrap("StatusReport", wrap("ForwardMessage", forward));
    }

    private void setArmed(Unit unit, String armed) {
        if (!armed.equals(unit.armed)) {
            unit.armed = armed;
            List<State> states = new ArrayList<>();
            states.add(new State("1".equals(armed) ? "SystemArmed" : "SystemDisarmed", "1"));
            addMessage(unit, "1".equals(armed) ? "Armed" : "Disarmed", states);
        }
    }

    private void addMessage(Unit unit, String status, List<State> states) {
        Message last = unit.messages.get(unit.messages.size() - 1);
        Message message = new Message();
        message.rid = String.valueOf(nextRid++);
        message.lat = last.lat;
        message.lng = last.lng;
        message.speed = last.speed;
        message.heading = last.heading;
        message.poi = last.poi;
        message.time = now();
        message.status = status;
        message.states = states;
        unit.messages.add(message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
