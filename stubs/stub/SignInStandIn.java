package stub;

import android.content.Context;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.UserDTO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import entity.Category;
import entity.OrderItem;
import entity.Region;
import entity.SiteType;
import helper.ActionPermissions;
import helper.FeatureFlags;
import helper.UserHelper;
import repository.ActivityRepository;
import repository.LocalDatabase;
import repository.VisitRepository;
import storage.CustomerRepository;
import util.PreferenceUtil;

/**
 * Stands in for sign-in and the larger app's data sync, which are not part of this project: writes
 * what they would have stored, from stubs/data/session.json (read from the working directory):
 * the server address, the user and tokens, permissions, feature flags, the engagement activities
 * with their allowed distances, today's work schedule, the server time, site types, regions,
 * categories and customers. Returns when everything is stored.
 */
public class SignInStandIn {

	public static void signIn(Context ctx, String baseUrl) {
		Context context = ctx.getApplicationContext();
		JsonObject session;
		try {
			session = JsonParser.parseString(StubServer.readData("session.json")).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read stubs/data/session.json", e);
		}
		Gson gson = new Gson();

		PreferenceUtil.putString(context, PreferenceUtil.KEY_BASE_URL, baseUrl);
		PreferenceUtil.putString(context, PreferenceUtil.KEY_ACCESS_TOKEN, session.get("accessToken").getAsString());
		PreferenceUtil.putString(context, PreferenceUtil.KEY_REFRESH_TOKEN, session.get("refreshToken").getAsString());
		UserHelper.saveUser(context, gson.fromJson(session.get("user"), UserDTO.class));
		List<String> permissions = gson.fromJson(session.get("permissions"), new TypeToken<List<String>>() {
		}.getType());
		ActionPermissions.savePermissions(context, permissions);
		Map<String, Boolean> flags = gson.fromJson(session.get("featureFlags"), new TypeToken<HashMap<String, Boolean>>() {
		}.getType());
		FeatureFlags.saveFlags(context, flags);

		AppDatabase db = ((DalveNoApplication) context).getDatabase();
		List<OrderItem> activities = new ArrayList<>();
		for (JsonElement element : session.getAsJsonArray("engagementActivities")) {
			JsonObject item = element.getAsJsonObject();
			OrderItem activity = new OrderItem();
			activity.setId(item.get("id").getAsLong());
			activity.setName(item.get("name").getAsString());
			activity.setAllowedDistance(item.get("allowedDistance").getAsDouble());
			activities.add(activity);
		}
		ActivityRepository.getInstance(db).saveAll(activities);

		LocalDatabase localDatabase = LocalDatabase.getInstance(db);
		localDatabase.save("WORK_SCHEDULE_OF_TODAY_DATE_AND_TIME", gson.toJson(session.get("workSchedule")));
		localDatabase.save("SERVER_TIME", new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.US).format(new Date()));

		VisitRepository visitRepository = VisitRepository.getInstance(db);
		List<SiteType> siteTypes = new ArrayList<>();
		for (JsonElement element : session.getAsJsonArray("siteTypes")) {
			SiteType siteType = new SiteType();
			siteType.setId(element.getAsJsonObject().get("id").getAsLong());
			siteType.setName(element.getAsJsonObject().get("name").getAsString());
			siteTypes.add(siteType);
		}
		visitRepository.saveSiteTypes(siteTypes);
		List<Region> regions = new ArrayList<>();
		for (JsonElement element : session.getAsJsonArray("regions")) {
			Region region = new Region();
			region.setId(element.getAsJsonObject().get("id").getAsLong());
			region.setName(element.getAsJsonObject().get("name").getAsString());
			regions.add(region);
		}
		visitRepository.saveRegions(regions);
		List<Category> categories = new ArrayList<>();
		for (JsonElement element : session.getAsJsonArray("categories")) {
			Category category = new Category();
			category.setId(element.getAsJsonObject().get("id").getAsLong());
			category.setName(element.getAsJsonObject().get("name").getAsString());
			categories.add(category);
		}
		visitRepository.saveCategories(categories);

		List<CustomerDTO> customers = gson.fromJson(session.get("customers"), new TypeToken<List<CustomerDTO>>() {
		}.getType());
		new CustomerRepository(context).saveCustomers(customers);

		// The repositories write on one executor; wait for it.
		try {
			AppDatabase.getWriteExecutor().submit(() -> {
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException("Sign-in data not stored", e);
		}
	}
}
