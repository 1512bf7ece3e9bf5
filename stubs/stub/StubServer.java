package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the company's server, which is not part of this project: a small HTTP server on
 * 127.0.0.1 (port chosen at start) that answers every call the app makes (see api.*) and does its
 * work on the data in stubs/data/*.json (read from the working directory): it lists distributors
 * and projects with their coordinates, markets, last visits and orders; stores check-ins and
 * returns new engagement ids, closes them on check-out; stores submitted engagements and marks the
 * visit date; approves and rejects projects; stores a site's new location and image; returns a
 * distributor's balance; answers 401 to a stale token and issues a new one on refresh. Tests read
 * its state through the inspection methods. "{today}" in a data file stands for today's date.
 */
public class StubServer {
	private static final String DATA_DIR = "stubs/data/";
	private static final Pattern DISTRIBUTOR = Pattern.compile("/api/distributors/(\\d+)");
	private static final Pattern BALANCE = Pattern.compile("/api/distributors/(\\d+)/balance");
	private static final Pattern PROJECT = Pattern.compile("/api/projects/(\\d+)");
	private static final Pattern APPROVAL = Pattern.compile("/api/projects/(\\d+)/approval");
	private static final Pattern LOCATION_IMAGE = Pattern.compile("/api/projects/(\\d+)/location-image");
	private static final Pattern IMAGE = Pattern.compile("/images/([\\w.-]+)");
	private static final Pattern DATA_URI = Pattern.compile("data:image/(\\w+);base64,(.*)", Pattern.DOTALL);

	private final Gson gson = new Gson();
	private final HttpServer server;
	private final JsonArray distributors;
	private final JsonArray projects;
	private final JsonObject balances;
	private final Map<String, byte[]> images = new HashMap<>();
	private final List<JsonObject> checkIns = new ArrayList<>();
	private final List<JsonObject> engagements = new ArrayList<>();
	private final List<JsonObject> approvals = new ArrayList<>();
	private final List<JsonObject> locationUpdates = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, int[]> failureCodes = new HashMap<>();
	private final Map<String, String> failureMessages = new HashMap<>();
	private String accessToken;
	private String refreshToken;
	private int tokenCount = 1;
	private boolean tokenErrorInBody;
	private long nextEngagementId = 1001;

	/** One answer: HTTP status, content type and body. */
	private static class Reply {
		final int code;
		final String contentType;
		final byte[] body;

		Reply(int code, String contentType, byte[] body) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private StubServer() throws IOException {
		distributors = JsonParser.parseString(readData("distributors.json")).getAsJsonArray();
		projects = JsonParser.parseString(readData("projects.json")).getAsJsonArray();
		balances = JsonParser.parseString(readData("balances.json")).getAsJsonObject();
		JsonObject imageData = JsonParser.parseString(readData("images.json")).getAsJsonObject();
		for (String name : imageData.keySet()) {
			images.put(name, Base64.getDecoder().decode(imageData.get(name).getAsString()));
		}
		JsonObject session = JsonParser.parseString(readData("session.json")).getAsJsonObject();
		accessToken = session.get("accessToken").getAsString();
		refreshToken = session.get("refreshToken").getAsString();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start() {
		try {
			return new StubServer();
		} catch (IOException e) {
			throw new IllegalStateException("Stub server could not start", e);
		}
	}

	/** Ends with "/", as Retrofit wants. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * A data file with "{today}" replaced by today's date ("yyyy-MM-dd"); shared with SignInStandIn.
	 */
	static String readData(String name) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8);
		return text.replace("{today}", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
	}

	// ---------------------------------------------------------------- inspection (for tests)

	public synchronized List<JsonObject> checkIns() {
		return copy(checkIns);
	}

	public synchronized List<JsonObject> engagements() {
		return copy(engagements);
	}

	public synchronized List<JsonObject> approvals() {
		return copy(approvals);
	}

	public synchronized List<JsonObject> locationUpdates() {
		return copy(locationUpdates);
	}

	/** Requests received, as "METHOD /path". */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public synchronized JsonObject distributor(long id) {
		JsonObject distributor = find(distributors, id);
		return distributor == null ? null : distributor.deepCopy();
	}

	public synchronized JsonObject project(long id) {
		JsonObject project = find(projects, id);
		return project == null ? null : project.deepCopy();
	}

	public synchronized String accessToken() {
		return accessToken;
	}

	public synchronized String refreshToken() {
		return refreshToken;
	}

	/** Makes the issued access token stale: calls get 401 until the app refreshes it. */
	public synchronized void expireToken() {
		accessToken = null;
	}

	/** With true, a stale token gets HTTP 200 with the "invalid_token" error in the body instead of 401. */
	public synchronized void setTokenErrorInBody(boolean inBody) {
		tokenErrorInBody = inBody;
	}

	/** The next request to the path (e.g. "/api/engagements/check-in") fails with this status and message. */
	public synchronized void failNext(String path, int code, String message) {
		failureCodes.put(path, new int[]{code});
		failureMessages.put(path, message);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			synchronized (this) {
				requests.add(method + " " + path);
				reply = route(method, path, query, body, authorization);
			}
		} catch (Exception e) {
			reply = status(500, "Stub server error: " + e);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(String method, String path, String query, String body, String authorization) {
		Matcher m;
		if ("GET".equals(method) && (m = IMAGE.matcher(path)).matches()) {
			byte[] image = images.get(m.group(1));
			return image == null ? status(404, "Image not found") : new Reply(200, "image/" + extension(m.group(1)), image);
		}
		if ("POST".equals(method) && path.equals("/oauth/token")) {
			return refresh(formValues(body));
		}
		if (accessToken == null || !("Bearer " + accessToken).equals(authorization)) {
			JsonObject error = statusObject(401, "Access token expired");
			error.addProperty("error", "invalid_token");
			return json(tokenErrorInBody ? 200 : 401, error);
		}
		if (failureCodes.containsKey(path)) {
			int code = failureCodes.remove(path)[0];
			return status(code, failureMessages.remove(path));
		}
		JsonObject request = parseObject(body);
		if ("GET".equals(method)) {
			if (path.equals("/api/distributors")) {
				return json(200, distributors.deepCopy());
			} else if ((m = DISTRIBUTOR.matcher(path)).matches()) {
				return distributorDetails(Long.parseLong(m.group(1)));
			} else if ((m = BALANCE.matcher(path)).matches()) {
				JsonElement balance = balances.get(m.group(1));
				return balance == null ? status(404, "Distributor not found") : json(200, balance.deepCopy());
			} else if (path.equals("/api/projects")) {
				return json(200, projects.deepCopy());
			} else if ((m = PROJECT.matcher(path)).matches()) {
				JsonObject project = find(projects, Long.parseLong(m.group(1)));
				return project == null ? status(404, "Project not found") : json(200, project.deepCopy());
			}
		} else if ("POST".equals(method)) {
			if (path.equals("/api/distributors/last-visit-orders")) {
				return distributorLastVisits(longOf(request, "marketId"));
			} else if (path.equals("/api/projects/last-visit-orders")) {
				return projectLastVisits(longOf(request, "marketId"));
			} else if (path.equals("/api/engagements/check-in")) {
				return checkIn(request);
			} else if (path.equals("/api/engagements/check-out")) {
				return checkOut(request);
			} else if (path.equals("/api/engagements")) {
				return addEngagement(request);
			} else if ((m = APPROVAL.matcher(path)).matches()) {
				return approve(Long.parseLong(m.group(1)), formValues(query).get("approved"));
			} else if ((m = LOCATION_IMAGE.matcher(path)).matches()) {
				return updateLocationAndImage(Long.parseLong(m.group(1)), request);
			}
		}
		return status(404, "No such call: " + method + " " + path);
	}

	// ---------------------------------------------------------------- calls

	private Reply refresh(Map<String, String> form) {
		if (!"refresh_token".equals(form.get("grant_type")) || !refreshToken.equals(form.get("refresh_token"))) {
			JsonObject error = new JsonObject();
			error.addProperty("error", "invalid_grant");
			return json(400, error);
		}
		tokenCount++;
		accessToken = "token-" + tokenCount;
		refreshToken = "refresh-" + tokenCount;
		JsonObject token = new JsonObject();
		token.addProperty("access_token", accessToken);
		token.addProperty("refresh_token", refreshToken);
		token.addProperty("token_type", "bearer");
		return json(200, token);
	}

	private Reply distributorDetails(long id) {
		JsonObject distributor = find(distributors, id);
		if (distributor == null) {
			return status(404, "Distributor not found");
		}
		JsonObject data = new JsonObject();
		data.add("distributor", distributor.deepCopy());
		JsonObject reply = statusObject(200, "OK");
		reply.add("data", data);
		return json(200, reply);
	}

	/** Last visit and order of each distributor of the market (all distributors without one). */
	private Reply distributorLastVisits(Long marketId) {
		JsonArray list = new JsonArray();
		for (JsonElement element : distributors) {
			JsonObject distributor = element.getAsJsonObject();
			if (marketId != null && !hasMarket(distributor, marketId)) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.add("partyId", distributor.get("id"));
			item.add("visitDate", distributor.get("lastVisitDate"));
			item.add("orderDate", distributor.get("lastOrderDate"));
			item.add("orderAmount", distributor.get("lastOrderAmount"));
			list.add(item);
		}
		return json(200, list);
	}

	private Reply projectLastVisits(Long marketId) {
		JsonArray list = new JsonArray();
		for (JsonElement element : projects) {
			JsonObject project = element.getAsJsonObject();
			if (marketId != null && !marketId.equals(longOf(project, "marketId"))) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.add("projectId", project.get("id"));
			item.add("visitDate", project.get("visitDate"));
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("content", list);
		return json(200, reply);
	}

	private Reply checkIn(JsonObject request) {
		JsonObject target = targetOf(longOf(request, "distributorId"), longOf(request, "projectId"));
		if (target == null) {
			return status(400, "Check-in needs a known distributor or project");
		}
		if (isMissing(request, "latitude") || isMissing(request, "longitude")) {
			return status(400, "Check-in needs a location");
		}
		JsonObject checkIn = request.deepCopy();
		long id = nextEngagementId++;
		checkIn.addProperty("id", id);
		checkIn.addProperty("checkInTime", now());
		checkIn.addProperty("open", true);
		checkIns.add(checkIn);
		markVisited(target, now());
		return added(id);
	}

	private Reply checkOut(JsonObject request) {
		Long engagementId = longOf(request, "engagementId");
		for (JsonObject checkIn : checkIns) {
			if (engagementId != null && engagementId.equals(longOf(checkIn, "id"))) {
				if (!checkIn.get("open").getAsBoolean()) {
					return status(409, "Engagement already checked out");
				}
				checkIn.addProperty("open", false);
				checkIn.addProperty("checkOutTime", now());
				checkIn.add("checkOutLatitude", request.get("latitude"));
				checkIn.add("checkOutLongitude", request.get("longitude"));
				return added(engagementId);
			}
		}
		return status(404, "Engagement not found");
	}

	/** A resent engagement (same xid) is taken once. */
	private Reply addEngagement(JsonObject request) {
		JsonObject target = targetOf(idOf(request, "distributor"), idOf(request, "project"));
		if (target == null) {
			return status(400, "Engagement needs a known distributor or project");
		}
		String xid = stringOf(request, "xid");
		for (JsonObject engagement : engagements) {
			if (xid != null && xid.equals(stringOf(engagement, "xid"))) {
				return added(longOf(engagement, "id"));
			}
		}
		JsonObject engagement = request.deepCopy();
		long id = nextEngagementId++;
		engagement.addProperty("id", id);
		engagements.add(engagement);
		String visitDate = stringOf(request, "checkInTime");
		markVisited(target, visitDate != null ? visitDate : now());
		return added(id);
	}

	private Reply approve(long projectId, String approved) {
		JsonObject project = find(projects, projectId);
		if (project == null) {
			return status(404, "Project not found");
		}
		if (approved == null) {
			return status(400, "Approval needs approved=true or false");
		}
		boolean isApproved = Boolean.parseBoolean(approved);
		project.addProperty("approvalStatus", isApproved ? "APPROVED" : "REJECTED");
		JsonObject approval = new JsonObject();
		approval.addProperty("projectId", projectId);
		approval.addProperty("approved", isApproved);
		approval.addProperty("time", now());
		approvals.add(approval);
		return status(200, "OK");
	}

	/** A data-URI image is kept as a file the server serves under images/. */
	private Reply updateLocationAndImage(long projectId, JsonObject request) {
		JsonObject project = find(projects, projectId);
		if (project == null) {
			return status(404, "Project not found");
		}
		String image = stringOf(request, "image");
		if (isMissing(request, "latitude") || isMissing(request, "longitude") || image == null || image.isEmpty()) {
			return status(400, "Location and image are required");
		}
		String imagePath = image;
		Matcher m = DATA_URI.matcher(image);
		if (m.matches()) {
			String name = "project-" + projectId + "-" + (locationUpdates.size() + 1) + "." + m.group(1);
			images.put(name, Base64.getMimeDecoder().decode(m.group(2)));
			imagePath = "images/" + name;
		}
		project.add("latitude", request.get("latitude"));
		project.add("longitude", request.get("longitude"));
		project.addProperty("image", imagePath);
		project.addProperty("imageUrl", imagePath);
		JsonObject update = new JsonObject();
		update.addProperty("projectId", projectId);
		update.add("latitude", request.get("latitude"));
		update.add("longitude", request.get("longitude"));
		update.addProperty("image", image);
		update.addProperty("storedImage", imagePath);
		locationUpdates.add(update);
		return status(200, "OK");
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject targetOf(Long distributorId, Long projectId) {
		if (distributorId != null) {
			return find(distributors, distributorId);
		}
		return projectId != null ? find(projects, projectId) : null;
	}

	/** Distributors keep the date in lastVisitDate, projects in visitDate. */
	private void markVisited(JsonObject target, String date) {
		target.addProperty(target.has("lastVisitDate") ? "lastVisitDate" : "visitDate", date);
	}

	private boolean hasMarket(JsonObject distributor, long marketId) {
		JsonElement markets = distributor.get("marketList");
		if (markets == null || !markets.isJsonArray()) {
			return false;
		}
		for (JsonElement market : markets.getAsJsonArray()) {
			if (market.isJsonObject() && Long.valueOf(marketId).equals(longOf(market.getAsJsonObject(), "id"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject find(JsonArray array, long id) {
		for (JsonElement element : array) {
			JsonObject item = element.getAsJsonObject();
			if (Long.valueOf(id).equals(longOf(item, "id"))) {
				return item;
			}
		}
		return null;
	}

	private static Long longOf(JsonObject object, String name) {
		JsonElement value = object == null ? null : object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsLong();
	}

	private static boolean isMissing(JsonObject object, String name) {
		return !object.has(name) || object.get(name).isJsonNull();
	}

	private static String stringOf(JsonObject object, String name) {
		JsonElement value = object == null ? null : object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** The id of a nested object, e.g. the engagement's distributor. */
	private static Long idOf(JsonObject object, String name) {
		JsonElement value = object == null ? null : object.get(name);
		return value == null || !value.isJsonObject() ? null : longOf(value.getAsJsonObject(), "id");
	}

	private static JsonObject parseObject(String body) {
		if (body == null || body.trim().isEmpty()) {
			return new JsonObject();
		}
		JsonElement element = JsonParser.parseString(body);
		return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	private static Map<String, String> formValues(String text) {
		Map<String, String> values = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String extension(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static List<JsonObject> copy(List<JsonObject> list) {
		List<JsonObject> copy = new ArrayList<>();
		for (JsonObject item : list) {
			copy.add(item.deepCopy());
		}
		return copy;
	}

	private static JsonObject statusObject(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("statusCode", code);
		reply.addProperty("statusMessage", message);
		return reply;
	}

	private Reply status(int code, String message) {
		return json(code, statusObject(code, message));
	}

	private Reply added(long id) {
		JsonObject data = new JsonObject();
		data.addProperty("id", id);
		JsonObject reply = statusObject(200, "OK");
		reply.add("data", data);
		return json(200, reply);
	}

	private Reply json(int code, JsonElement body) {
		return new Reply(code, "application/json; charset=utf-8",
				gson.toJson(body == null ? JsonNull.INSTANCE : body).getBytes(StandardCharsets.UTF_8));
	}
}
