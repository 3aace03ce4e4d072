package com.zenrotro.localstrip.util;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenrotro.localstrip.LocalsTrip;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls of the screens in ui/ to their backend. Each blocks, so callers run it off the main
 * thread. A call is a POST of form fields to the base URL plus the call's name, with the logged-in
 * uid and token; the reply is {"code": ..., "data": ...}, and code 200 is success. The base URL
 * is the system property "localstrip.http_url".
 */
public class HttpUtils {

	static final String BASE = System.getProperty("localstrip.http_url", "http://api.travelsite.example/v2/");

	private static final Gson gson = new Gson();

	public static final int PLAY = 110;
	public static final int TOPIC = 120;
	public static final int USER = 130;

	/**
	 * The reply, or null when the server can't be reached.
	 */
	private static JsonObject call(String name, String... fields) {
		try {
			StringBuilder body = new StringBuilder("uid=" + URLEncoder.encode(LocalsTrip.getUid(), "UTF-8") + "&token="
					+ URLEncoder.encode(LocalsTrip.getToken(), "UTF-8"));
			for (int i = 0; i < fields.length; i += 2) {
				body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + name).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			LogUtils.LOGE(HttpUtils.class, name + ": " + e);
			return null;
		}
	}

	/**
	 * The data of a successful reply, or null.
	 */
	private static JsonElement data(JsonObject reply) {
		return ok(reply) ? reply.get("data") : null;
	}

	private static boolean ok(JsonObject reply) {
		return reply != null && reply.get("code").getAsInt() == 200;
	}

	private static String string(JsonObject reply) {
		JsonElement data = data(reply);
		return data == null || data.isJsonNull() ? null : data.getAsString();
	}

	/**
	 * Plays, topics and users, each as its own bean by its beanType.
	 */
	private static List<BaseBean> beans(JsonElement array) {
		if (array == null || !array.isJsonArray()) {
			return null;
		}
		List<BaseBean> beans = new ArrayList<BaseBean>();
		for (JsonElement e : (JsonArray) array) {
			int type = e.getAsJsonObject().get("beanType").getAsInt();
			beans.add(gson.fromJson(e, type == TOPIC ? TopicBean.class : type == USER ? UserBean.class : PlayBean.class));
		}
		return beans;
	}

	private static void login(JsonElement user, String password) {
		JsonObject u = user.getAsJsonObject();
		LocalsTrip.setLogin(u.get("uid").getAsString(), u.get("token").getAsString(), u.get("phone").getAsString(), password,
				u.get("name").getAsString(), u.get("avatar").getAsString(), u.get("gender").getAsString());
	}

	public static boolean login(String phone, String password) {
		JsonElement user = data(call("login", "phone", phone, "password", password));
		if (user == null) {
			return false;
		}
		login(user, password);
		return true;
	}

	/**
	 * {phone, token} when the server has sent the phone its code, the token naming the phone in
	 * the call that follows, which brings the code that the user typed; {error code} when the
	 * server refuses; null when it can't be reached.
	 */
	public static String[] getCaptcha(String phone, String type) {
		JsonObject reply = call("captcha", "phone", phone, "type", type);
		if (reply == null) {
			return null;
		}
		if (!ok(reply)) {
			return new String[] { reply.get("code").getAsString() };
		}
		JsonObject d = reply.getAsJsonObject("data");
		return new String[] { phone, d.get("token").getAsString() };
	}

	/**
	 * Registers and logs in.
	 */
	public static boolean register(String token, String captcha, String name, String password, String gender) {
		JsonElement user = data(call("register", "captcha_token", token, "captcha", captcha, "name", name, "password", password,
				"gender", gender));
		if (user == null) {
			return false;
		}
		login(user, password);
		return true;
	}

	public static boolean getPassword(String token, String captcha, String newPassword) {
		return ok(call("password", "captcha_token", token, "captcha", captcha, "password", newPassword));
	}

	/**
	 * The server's code for the change, 200 when done; 0 when it can't be reached.
	 */
	public static Integer updatePhone(String token, String captcha) {
		JsonObject reply = call("phone", "captcha_token", token, "captcha", captcha);
		return reply == null ? 0 : reply.get("code").getAsInt();
	}

	public static boolean setPushToken(String pushUserId) {
		return ok(call("push_token", "push_user_id", pushUserId));
	}

	public static UserBean getUserInfo(String uid) {
		JsonElement user = data(call("user", "user_id", uid));
		if (user == null) {
			return null;
		}
		JsonObject u = user.getAsJsonObject();
		UserBean bean = gson.fromJson(u, UserBean.class);
		bean.plays = new ArrayList<PlayBean>();
		for (BaseBean play : beans(u.get("plays"))) {
			bean.plays.add((PlayBean) play);
		}
		return bean;
	}

	/**
	 * Sends the one field that is not empty; the server answers its new value.
	 */
	public static String setUserInfo(String name, String gender, String introduction, String serviceIds) {
		return string(call("set_user", "name", name, "gender", gender, "introduction", introduction, "service_ids", serviceIds));
	}

	public static List<Specialty> getService() {
		JsonElement data = data(call("services"));
		return data == null ? null : gson.<List<Specialty>>fromJson(data, new TypeToken<List<Specialty>>() {
		}.getType());
	}

	/**
	 * Uploads the avatar as a PNG and answers its URL.
	 */
	public static String setUserAvatar(Bitmap avatar) {
		return string(call("avatar", "image", png(avatar)));
	}

	/**
	 * The picture as a PNG, in Base64.
	 */
	private static String png(Bitmap picture) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Asks for an authentication of the type with the card's number; it then waits for review.
	 */
	public static boolean setAuth(String type, String number) {
		return ok(call("auth", "type", type, "number", number));
	}

	public static boolean addAlbum(Bitmap picture) {
		return ok(call("album_add", "image", png(picture)));
	}

	public static boolean delAlbum(String pictureId) {
		return ok(call("album_del", "id", pictureId));
	}

	public static AuthInfo getAuthInfo() {
		JsonElement data = data(call("auths"));
		return data == null ? null : gson.fromJson(data, AuthInfo.class);
	}

	public static PlayBean getInfo(String playId) {
		JsonElement data = data(call("play", "play_id", playId));
		return data == null ? null : gson.fromJson(data, PlayBean.class);
	}

	/**
	 * A page of plays: sorts "1,2,3" (guide, car, hotel), duration and price the index of their
	 * choice, users the number of people ("0" any).
	 */
	public static List<BaseBean> getList(String limit, String offset, String sorts, String duration, String users, String price) {
		return beans(data(call("plays", "limit", limit, "offset", offset, "sorts", sorts, "duration", duration, "users", users,
				"price", price)));
	}

	public static List<BaseBean> getUserList(String uid, String limit, String offset) {
		return beans(data(call("plays", "user_id", uid, "limit", limit, "offset", offset)));
	}

	public static List<BaseBean> getTopicList(String topicId, String limit, String offset) {
		return beans(data(call("plays", "topic_id", topicId, "limit", limit, "offset", offset)));
	}

	public static List<BaseBean> getCollectList(String limit, String offset) {
		return beans(data(call("collects", "limit", limit, "offset", offset)));
	}

	/**
	 * The home page: plays mixed with the recommended topics and users, and the ad.
	 */
	public static PlayBean getHome() {
		JsonElement data = data(call("home"));
		if (data == null) {
			return null;
		}
		PlayBean home = new PlayBean();
		home.plays = beans(data.getAsJsonObject().get("plays"));
		home.adsJSON = data.getAsJsonObject().get("ads").toString();
		return home;
	}

	/**
	 * action "1" collects the play, "2" takes the collect back.
	 */
	public static boolean setCollect(String action, String playId) {
		return ok(call("collect", "action", action, "play_id", playId));
	}

	public static List<Advisory> getAdvisory(String pid) {
		JsonElement data = data(call("advisories", "play_id", pid));
		return data == null ? null : gson.<List<Advisory>>fromJson(data, new TypeToken<List<Advisory>>() {
		}.getType());
	}

	public static boolean addAdvisory(String playId, String content) {
		return ok(call("advisory", "play_id", playId, "content", content));
	}

	public static boolean addReply(String advisoryId, String content, String playId) {
		return ok(call("reply", "advisory_id", advisoryId, "content", content, "play_id", playId));
	}

	public static boolean feedBack(String content) {
		return ok(call("feedback", "content", content));
	}

	public static boolean report(String sessionUid) {
		return ok(call("report", "user_id", sessionUid));
	}

	public static boolean send(String toUid, String body, String type) {
		return ok(call("send", "to", toUid, "body", body, "type", type));
	}

	/**
	 * A play, topic or user, by beanType. It goes into an Intent as its JSON.
	 */
	public static class BaseBean implements Parcelable {
		public int beanType;
		public String id;
		public String param;

		public int getBeanType() {
			return beanType;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(getClass().getName());
			dest.writeString(gson.toJson(this));
		}

		public static final Parcelable.Creator<BaseBean> CREATOR = new Parcelable.Creator<BaseBean>() {
			@Override
			public BaseBean createFromParcel(Parcel source) {
				try {
					return (BaseBean) gson.fromJson(source.readString(), Class.forName(source.readString()));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public BaseBean[] newArray(int size) {
				return new BaseBean[size];
			}
		};
	}

	public static class PlayBean extends BaseBean {
		public String uid;
		public String title;
		public String description;
		public String include;
		public String notInclude;
		public String tips;
		public String price;
		public String unit;
		public String types;
		public long updateTime;
		public String duration;
		public String limitNum;
		public String name;
		public String className;
		public String city_name;
		public String avatar;
		public String services;
		public String front;
		public List<String> imgs;
		public List<Light> lights;
		public Advisory advisory;
		public boolean isFavorite;
		/**
		 * The home page's plays, topics and users, and its ad as JSON.
		 */
		public transient List<BaseBean> plays;
		public transient String adsJSON;

		public static class Light {
			public String description;
			public List<String> imgs;
		}
	}

	public static class TopicBean extends BaseBean {
		public String title;
		public String desc;
		public String front;
		public List<TopicBean> topics;

		public List<TopicBean> getTopics() {
			return topics;
		}

		public String getFront() {
			return front;
		}

		public String getId() {
			return id;
		}

		public String getDesc() {
			return desc;
		}

		public String getTitle() {
			return title;
		}
	}

	public static class UserBean extends BaseBean {
		public String avatar;
		public String name;
		public String gender;
		public String introduction;
		public String service;
		public String phone;
		public String city;
		public String time;
		public String sort;
		public transient List<PlayBean> plays;
		public List<BaseBean> auths;
		public List<BaseBean> albums;
		public List<UserBean> users;
	}

	public static class Advisory {
		public String id;
		public String advisoryUid;
		public String advisoryAvatar;
		public String advisoryContent;
		public String advisoryName;
		public long advisoryAddTime;
		public String replyContent;
		public String replayName;
	}

	/**
	 * The user's authentications in authList: type identity, student, guide or driver; status 0
	 * none, 1 approved, 2 refused (note says why), 3 asked.
	 */
	public static class AuthInfo {
		public List<AuthInfo> authList;
		public String type;
		public String status;
		public String time;
		public String note;
	}

	public static class Specialty {
		public String id;
		public String name;
		public String status;
	}
}
