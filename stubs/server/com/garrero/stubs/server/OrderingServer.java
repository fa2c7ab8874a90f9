// Stand-in for the restaurant's ordering backend (the GarreRo API that the app's GarreroConnectionController calls):
// a small HTTP server on loopback answering the calls of stubs/server/PROTOCOL.md. Restaurants, menus and promo codes
// come from a data file; users, tokens, addresses, phones, cards, device tokens and orders live in memory.
package com.garrero.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a loopback HTTP server whose one handler parses the JSON body and query, splits the path
 * after /api into segments, and matches them in route under the server's lock. A handler either
 * returns a reply that is sent with status 200, or throws ApiError, which is sent with its own
 * status and errors array. Any other runtime exception becomes a 500. Sessions are random hex
 * tokens mapped to User objects, and login adds a token without removing older ones. Cart calls
 * keep their errors inside a 200 result, and a new order reports IN_PROGRESS until the first
 * status query switches it to its precomputed final status.
 */
public final class OrderingServer {

    private static final int DEFAULT_PORT = 8765;
    private static final String DEFAULT_DATA_FILE = "stubs/server/data.json";
    private static final String BASE_PATH = "/api";
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final long RESET_CODE_MILLIS = 60L * 60L * 1000L;
    private static final String EMAIL_PATTERN = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String[]> resetCodes = new HashMap<>();   // email -> {code, expiry millis}
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUserId = 5001;
    private int nextDataId = 1001;
    private int nextOrderId = 70001;

    static final class User {
        String id, email, password, firstName, lastName;
        boolean optOut;
        final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
        final Map<Integer, JsonObject> cards = new LinkedHashMap<>();
        final Map<Integer, JsonObject> phones = new LinkedHashMap<>();
        final Set<String> deviceTokens = new LinkedHashSet<>();
    }

    private static final class Order {
        String id, status, finalStatus, declineReason, deviceToken;
        User user;
        JsonObject cart;
    }

    /** Ends a call with an HTTP error status and the errors JSON. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonArray errors;

        ApiError(int status, JsonArray errors) {
            super(errors.toString());
            this.status = status;
            this.errors = errors;
        }

        ApiError(int status, JsonObject error) {
            this(status, new JsonArray());
            errors.add(error);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // Start and stop

    private OrderingServer(int port, Path dataFile) throws IOException {
        catalog = new Catalog(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(BASE_PATH, this::handle);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "ordering-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on loopback; port 0 takes a free one. */
    public static OrderingServer start(int port, String dataFile) throws IOException {
        return new OrderingServer(port, Paths.get(dataFile));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The URL the app's config key garrero_api_url takes, e.g. http://127.0.0.1:8765/api. */
    public String getBaseUrl() {
        String host = http.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + getPort() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The push device tokens registered with the account of an email (empty when none or no such account). */
    public synchronized Set<String> deviceTokensOf(String email) {
        User user = usersByEmail.get(email == null ? null : email.trim().toLowerCase(Locale.US));
        return user == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(user.deviceTokens);
    }

    /** The pending password reset code of an email (also written to the log), or null. */
    public synchronized String resetCodeFor(String email) {
        String[] code = resetCodes.get(email == null ? null : email.trim().toLowerCase(Locale.US));
        return code == null ? null : code[0];
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        OrderingServer server = start(port, dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("ordering server stand-in listening on " + server.getBaseUrl() + " (data: " + dataFile + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject reply;
        try {
            JsonObject body = readBody(exchange);
            Map<String, String> query = readQuery(exchange.getRequestURI().getRawQuery());
            String[] segments = path.substring(BASE_PATH.length()).replaceAll("^/+|/+$", "").split("/");
            synchronized (this) {
                reply = route(method, segments, body, query);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = new JsonObject();
            reply.add("errors", e.errors);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = new JsonObject();
            reply.add("errors", new JsonArray());
            reply.getAsJsonArray("errors").add(error("10500", "The server failed: " + e, null));
        }
        System.out.println(method + " " + path + " -> " + status);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement body = JsonParser.parseString(text);
            if (body.isJsonObject()) {
                return body.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new ApiError(400, error("10400", "The request body is not a JSON object.", null));
    }

    private static Map<String, String> readQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static boolean is(String method, String[] segments, String wantedMethod, String... pattern) {
        if (!method.equals(wantedMethod) || segments.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private JsonObject route(String m, String[] s, JsonObject body, Map<String, String> query) {
        if (is(m, s, "GET", "restaurants")) {
            return catalog.restaurantsJson();
        } else if (is(m, s, "GET", "restaurants", "*", "menu")) {
            return catalog.menuOf(restaurant(s[1])).json;
        } else if (is(m, s, "POST", "restaurants", "*", "check_address")) {
            return checkAddress(restaurant(s[1]), body);
        } else if (is(m, s, "POST", "users", "login")) {
            return login(body);
        } else if (is(m, s, "POST", "users")) {
            return signUp(body);
        } else if (is(m, s, "PUT", "users", "me")) {
            return updateUser(body);
        } else if (is(m, s, "POST", "users", "me", "refresh")) {
            return userJson(authenticate(body), str(body, "token"));
        } else if (is(m, s, "POST", "users", "forgot_password")) {
            return forgotPassword(body);
        } else if (is(m, s, "POST", "users", "reset_password")) {
            return resetPassword(body);
        } else if (is(m, s, "POST", "users", "me", "device_token")) {
            User user = authenticate(body);
            if (!blank(str(body, "device_token"))) {
                user.deviceTokens.add(str(body, "device_token"));
            }
            return new JsonObject();
        } else if (is(m, s, "POST", "users", "me", "*")) {
            return saveData(authenticate(body), s[2], null, body);
        } else if (is(m, s, "PUT", "users", "me", "*", "*")) {
            return saveData(authenticate(body), s[2], s[3], body);
        } else if (is(m, s, "DELETE", "users", "me", "*", "*")) {
            return deleteData(authenticate(body), s[2], s[3]);
        } else if (is(m, s, "POST", "orders", "validate")) {
            return validateCart(body);
        } else if (is(m, s, "POST", "orders")) {
            return completeOrder(body);
        } else if (is(m, s, "GET", "orders", "*", "status")) {
            return orderStatus(s[1], query.get("token"));
        }
        throw new ApiError(404, error("10404", "There is no call " + m + " /" + String.join("/", s) + ".", null));
    }

    private JsonObject restaurant(String id) {
        JsonObject location = catalog.location(id);
        if (location == null) {
            throw new ApiError(404, error("10404", "There is no location " + id + ".", "restaurant_id"));
        }
        return location;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Accounts

    private User authenticate(JsonObject body) {
        User user = usersByToken.get(str(body, "token"));
        if (user == null) {
            throw new ApiError(401, tokenError());
        }
        return user;
    }

    private String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.US, "%02x", b));
        }
        usersByToken.put(token.toString(), user);
        return token.toString();
    }

    private JsonObject signUp(JsonObject body) {
        String email = lower(str(body, "email"));
        String password = str(body, "password");
        JsonArray errors = new JsonArray();
        if (email == null || !email.matches(EMAIL_PATTERN)) {
            errors.add(error("20100", "Please enter a valid email address.", "email"));
        } else if (usersByEmail.containsKey(email)) {
            errors.add(error("20100", "An account already exists for this email address.", "email"));
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            errors.add(error("20103", "Passwords need at least " + MIN_PASSWORD_LENGTH + " characters.", "password"));
        }
        if (blank(str(body, "first_name")) || blank(str(body, "last_name"))) {
            errors.add(error("10101", "Please enter your first and last name.", "name"));
        }
        failIfAny(errors);
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.email = email;
        user.password = password;
        user.firstName = str(body, "first_name").trim();
        user.lastName = str(body, "last_name").trim();
        user.optOut = bool(body, "is_optout");
        usersByEmail.put(email, user);
        System.out.println("new user " + user.id + ": " + email);
        return userJson(user, newToken(user));
    }

    private JsonObject login(JsonObject body) {
        if (body.has("fb_token")) {
            throw new ApiError(400, error("20107", "Facebook sign-in is not available; please sign in with your email.", "fb_token"));
        }
        if (body.has("google_token")) {
            throw new ApiError(400, error("20108", "Google sign-in is not available; please sign in with your email.", "google_token"));
        }
        User user = usersByEmail.get(lower(str(body, "email")));
        if (user == null) {
            throw new ApiError(400, error("20100", "There is no account for this email address.", "email"));
        }
        if (!user.password.equals(str(body, "password"))) {
            throw new ApiError(400, error("20103", "The password is not correct.", "password"));
        }
        return userJson(user, newToken(user));
    }

    private JsonObject updateUser(JsonObject body) {
        User user = authenticate(body);
        if (blank(str(body, "first_name")) || blank(str(body, "last_name"))) {
            throw new ApiError(400, error("10101", "Please enter your first and last name.", "name"));
        }
        user.firstName = str(body, "first_name").trim();
        user.lastName = str(body, "last_name").trim();
        user.optOut = bool(body, "is_optout");
        return userJson(user, str(body, "token"));
    }

    private JsonObject forgotPassword(JsonObject body) {
        String email = lower(str(body, "email"));
        if (email == null || !usersByEmail.containsKey(email)) {
            throw new ApiError(400, error("20100", "There is no account for this email address.", "email"));
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        resetCodes.put(email, new String[] {code, String.valueOf(System.currentTimeMillis() + RESET_CODE_MILLIS)});
        System.out.println("reset code for " + email + ": " + code);
        return new JsonObject();
    }

    private JsonObject resetPassword(JsonObject body) {
        String email = lower(str(body, "email"));
        String password = str(body, "password");
        String[] pending = email == null ? null : resetCodes.get(email);
        JsonArray errors = new JsonArray();
        if (pending == null || !pending[0].equals(trim(str(body, "unique_key"))) || Long.parseLong(pending[1]) < System.currentTimeMillis()) {
            errors.add(error("20105", "The reset code is not valid or has expired.", "verify"));
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            errors.add(error("20103", "Passwords need at least " + MIN_PASSWORD_LENGTH + " characters.", "password"));
        }
        failIfAny(errors);
        usersByEmail.get(email).password = password;
        resetCodes.remove(email);
        return new JsonObject();
    }

    /** The user as CNUser.CNUserDeserializer reads it (LOGIN and REFRESH), plus the session token. */
    private static JsonObject userJson(User user, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("first_name", user.firstName);
        json.addProperty("last_name", user.lastName);
        json.addProperty("email", user.email);
        json.addProperty("is_optout", user.optOut);
        JsonArray addresses = new JsonArray();
        user.addresses.values().forEach(address -> addresses.add(address.deepCopy()));
        JsonObject delivery = new JsonObject();
        delivery.add("addresses", addresses);
        json.add("delivery", delivery);
        JsonArray cards = new JsonArray();
        for (JsonObject card : user.cards.values()) {
            JsonObject shown = card.deepCopy();
            shown.remove("number");
            cards.add(shown);
        }
        JsonObject billing = new JsonObject();
        billing.add("cards", cards);
        json.add("billing", billing);
        JsonObject phone = null;
        for (JsonObject each : user.phones.values()) {
            phone = each;
        }
        json.add("phone", phone == null ? JsonNull.INSTANCE : phone.deepCopy());
        json.addProperty("token", token);
        return json;
    }

    // ---------------------------------------------------------------------------------------------------------
    // Addresses, cards and phones (the bodies of CNUpdateTransport.Serializer)

    private static Map<Integer, JsonObject> dataOf(User user, String type) {
        switch (type) {
            case "delivery": return user.addresses;
            case "card": return user.cards;
            case "phone": return user.phones;
            default: throw new ApiError(404, error("10404", "There is no data type " + type + ".", null));
        }
    }

    private JsonObject saveData(User user, String type, String id, JsonObject body) {
        Map<Integer, JsonObject> data = dataOf(user, type);
        JsonObject old = id == null ? null : data.get(parseId(id));
        if (id != null && old == null) {
            throw new ApiError(400, error("10404", "This entry does not exist any more.", "select"));
        }
        JsonObject saved = type.equals("delivery") ? address(body) : type.equals("card") ? card(body, old) : phone(body);
        int newId = old == null ? nextDataId++ : old.get("id").getAsInt();
        if (type.equals("phone")) {
            saved.addProperty("id", String.valueOf(newId));
        } else {
            saved.addProperty("id", newId);
        }
        data.put(newId, saved);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", newId);
        return reply;
    }

    private static JsonObject deleteData(User user, String type, String id) {
        if (dataOf(user, type).remove(parseId(id)) == null) {
            throw new ApiError(400, error("10404", "This entry does not exist any more.", "select"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", parseId(id));
        return reply;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject address(JsonObject body) {
        JsonArray errors = new JsonArray();
        String street = trim(str(body, "street_address1"));
        String city = trim(str(body, "city"));
        String state = trim(str(body, "state"));
        String zip = trim(str(body, "zip"));
        String country = blank(str(body, "country")) ? "USA" : str(body, "country").trim();
        if (blank(street)) {
            errors.add(error("30101", "Please enter the street address.", "street_address1"));
        }
        if (blank(city)) {
            errors.add(error("30102", "Please enter the city.", "city"));
        }
        if (blank(state)) {
            errors.add(error("30103", "Please enter the state.", "state"));
        }
        if (blank(zip) || (country.matches("(?i)USA?") && !zip.matches("\\d{5}(-\\d{4})?"))) {
            errors.add(error("30104", "Please enter a valid ZIP code.", "zip"));
        }
        failIfAny(errors);
        double[] point = pointOf(null, body);
        JsonObject address = new JsonObject();
        address.addProperty("street_address1", street);
        address.addProperty("street_address2", trim(str(body, "street_address2")) == null ? "" : trim(str(body, "street_address2")));
        address.addProperty("city", city);
        address.addProperty("state", state);
        address.addProperty("zip", zip);
        address.addProperty("country", country);
        address.addProperty("latitude", point == null ? 0 : point[0]);
        address.addProperty("longitude", point == null ? 0 : point[1]);
        address.addProperty("is_google_place", !body.has("is_google_place") || body.get("is_google_place").isJsonNull() || bool(body, "is_google_place"));
        address.addProperty("name", blank(str(body, "name")) ? street : str(body, "name"));
        address.addProperty("formatted_address", street + ", " + city + ", " + state + " " + zip);
        return address;
    }

    private JsonObject card(JsonObject body, JsonObject old) {
        JsonArray errors = new JsonArray();
        String sent = str(body, "number") == null ? "" : str(body, "number");
        String number = sent.replaceAll("[^0-9]", "");
        boolean keepNumber = old != null && (sent.startsWith("...") || number.length() <= 4);
        if (keepNumber) {
            number = old.get("number").getAsString();
        }
        String[] type = cardType(number);
        if (number.length() < 12 || number.length() > 19 || !luhn(number)) {
            errors.add(error("41003", "The card number is not valid.", "number"));
        } else if (type == null) {
            errors.add(error("41005", "This card type is not accepted.", "card_type"));
        }
        int month = intOf(body, "exp_month");
        int year = intOf(body, "exp_year");
        if (month < 1 || month > 12 || expired(month, year)) {
            errors.add(error("41002", "The expiration date has passed or is not valid.", "expiration_date"));
        }
        String cvv = trim(str(body, "cvv"));
        boolean cvvValid = cvv != null && cvv.matches(type != null && type[0].equals("American Express") ? "\\d{4}" : "\\d{3}");
        if (!blank(cvv) && !cvvValid) {
            errors.add(error("41004", "The security code is not valid.", "cvv"));
        }
        JsonObject sentAddress = body.has("address") && body.get("address").isJsonObject() ? body.getAsJsonObject("address") : new JsonObject();
        String zip = trim(str(sentAddress, "zip"));
        if (blank(zip)) {
            errors.add(error("41006", "Please enter the billing ZIP code.", "zip"));
        }
        failIfAny(errors);
        JsonObject address = new JsonObject();
        int addressId = intOf(body, "addressId");
        if (addressId <= 0) {
            addressId = old != null ? old.getAsJsonObject("address").get("id").getAsInt() : nextDataId++;
        }
        address.addProperty("id", addressId);
        for (String key : new String[] {"street_address1", "street_address2", "city", "state"}) {
            address.addProperty(key, trim(str(sentAddress, key)) == null ? "" : trim(str(sentAddress, key)));
        }
        address.addProperty("zip", zip);
        address.addProperty("country", blank(str(sentAddress, "country")) ? "USA" : str(sentAddress, "country"));
        double[] point = pointOf(null, sentAddress);
        address.addProperty("latitude", point == null ? 0 : point[0]);
        address.addProperty("longitude", point == null ? 0 : point[1]);
        JsonObject card = new JsonObject();
        card.addProperty("name", str(body, "name") == null ? "" : str(body, "name"));
        card.addProperty("type", type[0]);
        card.addProperty("type_id", Integer.parseInt(type[1]));
        card.addProperty("cvv_valid", cvvValid || (keepNumber && blank(cvv) && old.get("cvv_valid").getAsBoolean()));
        card.addProperty("last_four", number.substring(number.length() - 4));
        card.addProperty("exp_month", month);
        card.addProperty("exp_year", year);
        card.add("address", address);
        card.addProperty("number", number);   // kept here only, never sent back
        return card;
    }

    private static JsonObject phone(JsonObject body) {
        String number = str(body, "number") == null ? "" : str(body, "number").replaceAll("[^0-9]", "");
        if (number.length() == 11 && number.startsWith("1")) {
            number = number.substring(1);
        }
        if (number.length() != 10) {
            throw new ApiError(400, error("20120", "Please enter a 10-digit phone number.", "number"));
        }
        JsonObject phone = new JsonObject();
        phone.addProperty("number", number);
        return phone;
    }

    /** {card name, type id} as CNUserCard.CreditCardType names them, or null for a brand not taken. */
    private static String[] cardType(String number) {
        if (number.startsWith("4")) {
            return new String[] {"Visa", "1"};
        } else if (number.matches("^(5[1-5]|2[2-7]).*")) {
            return new String[] {"MasterCard", "2"};
        } else if (number.matches("^3[47].*")) {
            return new String[] {"American Express", "3"};
        } else if (number.matches("^(6011|65|64[4-9]).*")) {
            return new String[] {"Discover", "4"};
        }
        return null;
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A card is good through the last day of its expiry month; a two-digit year is in this century. */
    static boolean expired(int month, int year) {
        Calendar now = Calendar.getInstance();
        int fullYear = year < 100 ? 2000 + year : year;
        return fullYear < now.get(Calendar.YEAR) || (fullYear == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1);
    }

    /**
     * The point of an address: its latLng, latitude/longitude, the saved address with its id, or the centre of its
     * ZIP code; null if none.
     */
    static double[] pointOf(User user, JsonObject address) {
        JsonObject source = address.has("latLng") && address.get("latLng").isJsonObject() ? address.getAsJsonObject("latLng") : address;
        try {
            double lat = Double.parseDouble(str(source, "latitude"));
            double lng = Double.parseDouble(str(source, "longitude"));
            if (lat != 0 || lng != 0) {
                return new double[] {lat, lng};
            }
        } catch (NullPointerException | NumberFormatException e) {
            // not given; try the saved address below
        }
        JsonObject saved = user == null ? null : user.addresses.get(parseId(str(address, "id")));
        if (saved != null && (saved.get("latitude").getAsDouble() != 0 || saved.get("longitude").getAsDouble() != 0)) {
            return new double[] {saved.get("latitude").getAsDouble(), saved.get("longitude").getAsDouble()};
        }
        return Catalog.zipPoint(str(address, "zip"));
    }

    private JsonObject checkAddress(JsonObject location, JsonObject body) {
        // a signed-out app sends an empty token: no session
        User user = !blank(str(body, "token")) ? authenticate(body) : null;
        String name = location.get("name").getAsString();
        if (Catalog.mode(location, "delivery") == null) {
            throw new ApiError(400, error("30100", name + " does not deliver.", "address"));
        }
        if (!body.has("address") || !body.get("address").isJsonObject()) {
            throw new ApiError(400, error("30100", "Please choose a delivery address.", "address"));
        }
        double[] point = pointOf(user, body.getAsJsonObject("address"));
        JsonObject area = point == null ? null : Catalog.areaAt(location, point[0], point[1]);
        if (area == null) {
            throw new ApiError(400, error("30100", "This address is outside the delivery area of " + name + ".", "address"));
        }
        return Catalog.areaJson(area);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Carts and orders: errors travel inside the cart result, HTTP 200

    private JsonObject validateCart(JsonObject body) {
        String token = blank(str(body, "token")) ? null : str(body, "token");   // empty when signed out
        User user = token == null ? null : usersByToken.get(token);
        Cart cart = Cart.check(catalog, user, body);
        if (token != null && user == null) {
            cart.errors.add(tokenError());
        }
        return cart.toJson();
    }

    private JsonObject completeOrder(JsonObject body) {
        String token = blank(str(body, "token")) ? null : str(body, "token");   // empty when signed out
        User user = token == null ? null : usersByToken.get(token);
        JsonObject meta = object(body, "meta");
        boolean googlePay = bool(meta, "google_pay");
        Cart cart = Cart.check(catalog, user, body);
        if (user == null && (token != null || !googlePay)) {
            cart.errors.add(tokenError());
        }
        JsonObject card = null;
        JsonObject savedCard = null;
        if (cart.location != null) {
            if (cart.isEmpty()) {
                cart.error("20921", "Your cart is empty.", "items");
            }
            JsonObject customer = object(body, "customer");
            String phone = str(object(customer, "phone"), "number");
            phone = phone == null ? "" : phone.replaceAll("[^0-9]", "");
            if (phone.length() != 10 && !(phone.length() == 11 && phone.startsWith("1"))) {
                cart.error("20921", "Please add a 10-digit phone number.", "phone");
            }
            if (!cart.location.get("is_post_pay").getAsBoolean()) {
                card = object(object(customer, "billing"), "card");
                String cardId = str(card, "id");
                if (card.size() == 0) {
                    cart.error("41000", "Please choose a card to pay with.", "card");
                } else if (cardId != null && !cardId.equals("null") && !"GooglePay".equals(str(card, "type"))) {
                    savedCard = user == null ? null : user.cards.get(parseId(cardId));
                    if (savedCard == null) {
                        cart.error("41000", "This card is not on file any more.", "card");
                    }
                }
            }
            String validated = str(body, "validated_total");
            if (validated != null && !validated.equals("null") && Cart.cents(validated) != cart.total()) {
                cart.error("36001", "The total of your order changed to $" + Cart.money(cart.total()) + ".", "total");
            }
        }
        JsonObject result = cart.toJson();
        if (cart.errors.size() > 0) {
            return result;
        }
        Order order = new Order();
        order.id = String.valueOf(nextOrderId++);
        order.user = user;
        order.status = "IN_PROGRESS";
        order.declineReason = card == null ? null : declineReason(card, savedCard);
        order.finalStatus = order.declineReason == null ? "SUBMITTED" : "DECLINED";
        order.deviceToken = str(object(meta, "push_notif"), "device_token");
        if (user != null && order.deviceToken != null) {
            user.deviceTokens.add(order.deviceToken);
        }
        order.cart = result.deepCopy();
        orders.put(order.id, order);
        System.out.println("order " + order.id + " at " + cart.location.get("name").getAsString() + " for "
                + (user == null ? "a guest" : user.email) + ": $" + Cart.money(cart.total()) + " -> " + order.finalStatus
                + (order.declineReason == null ? "" : " (" + order.declineReason + ")"));
        result.addProperty("id", order.id);
        result.addProperty("status", order.status);
        return result;
    }

    /** Charges the card (a saved one, or the one in the order); null when the charge goes through. */
    private String declineReason(JsonObject card, JsonObject savedCard) {
        if ("GooglePay".equals(str(card, "type"))) {
            return blank(str(card, "token")) ? "no Google Pay token was given" : null;
        }
        JsonObject source = savedCard != null ? savedCard : card;
        String number = str(source, "number") == null ? "" : str(source, "number").replaceAll("[^0-9]", "");
        if (!luhn(number)) {
            return "the card number is not valid";
        } else if (expired(intOf(source, "exp_month"), intOf(source, "exp_year"))) {
            return "the card has expired";
        } else if (catalog.declinedCards.contains(number)) {
            return "the bank declined the charge";
        }
        return null;
    }

    private JsonObject orderStatus(String id, String token) {
        Order order = orders.get(id);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        JsonArray errors = new JsonArray();
        if (order == null) {
            reply.addProperty("status", "UNKNOWN");
            errors.add(error("20921", "There is no order " + id + ".", "id"));
        } else if (order.user != null && order.user != usersByToken.get(token)) {
            reply.addProperty("status", "UNKNOWN");
            errors.add(tokenError());
        } else {
            order.status = order.finalStatus;
            reply.addProperty("status", order.status);
            if (order.declineReason != null) {
                errors.add(error("41001", "Your card was declined: " + order.declineReason + ".", "card"));
            }
        }
        reply.add("errors", errors);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------------------
    // JSON helpers

    static JsonObject error(String code, String message, String field) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        if (field != null) {
            error.addProperty("field", field);
        }
        return error;
    }

    private static JsonObject tokenError() {
        return error("10001", "Your session has expired.", "token");
    }

    private static void failIfAny(JsonArray errors) {
        if (errors.size() > 0) {
            throw new ApiError(400, errors);
        }
    }

    /** A member as a string; null when absent, JSON null, or not a plain value. */
    static String str(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static boolean bool(JsonObject json, String key) {
        return "true".equalsIgnoreCase(str(json, key)) || "1".equals(str(json, key));
    }

    private static int intOf(JsonObject json, String key) {
        try {
            return Integer.parseInt(str(json, key).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    private static String lower(String text) {
        return text == null ? null : text.trim().toLowerCase(Locale.US);
    }
}
