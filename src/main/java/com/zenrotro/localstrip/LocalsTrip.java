package com.zenrotro.localstrip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The application: the logged-in user and the settings, kept in the preferences file "locals",
 * pictures through Universal Image Loader, times, and sharing.
 */
public class LocalsTrip extends Application {

	public static LocalsTrip instance;

	/**
	 * True while a chat is on screen, so its messages need no notification.
	 */
	public static boolean isChatting = false;

	private static final String SHARE_URL = "http://m.travelsite.example/play/";
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private static SharedPreferences prefs() {
		return instance.getSharedPreferences("locals", Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, "");
	}

	private static void set(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/**
	 * Keeps what a login or registration answered; the password is kept to verify the account
	 * before the phone changes.
	 */
	public static void setLogin(String uid, String token, String phone, String password, String name, String avatar,
			String gender) {
		prefs().edit().putString("uid", uid).putString("token", token).putString("phone", phone).putString("password", password)
				.putString("name", name).putString("avatar", avatar).putString("gender", gender).commit();
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(get("token"));
	}

	/**
	 * Forgets the login; the phone stays to fill the next login in.
	 */
	public static void setLogout() {
		prefs().edit().remove("uid").remove("token").remove("password").remove("name").remove("avatar").remove("gender").commit();
	}

	public static String getUid() {
		return get("uid");
	}

	public static String getToken() {
		return get("token");
	}

	public static String getName() {
		return get("name");
	}

	public static void setName(String name) {
		set("name", name);
	}

	public static String getAvatar() {
		return get("avatar");
	}

	public static void setAvatar(String avatar) {
		set("avatar", avatar);
	}

	public static String getGender() {
		return get("gender");
	}

	public static void setGender(String gender) {
		set("gender", gender);
	}

	public static String getPhone() {
		return get("phone");
	}

	public static void setPhone(String phone) {
		set("phone", phone);
	}

	public static String getPassword() {
		return get("password");
	}

	public static void setBind(boolean bind) {
		prefs().edit().putBoolean("bind", bind).commit();
	}

	public static boolean isSound() {
		return prefs().getBoolean("sound", true);
	}

	public static void setSound(boolean sound) {
		prefs().edit().putBoolean("sound", sound).commit();
	}

	public static boolean isShake() {
		return prefs().getBoolean("shake", true);
	}

	public static void setShake(boolean shake) {
		prefs().edit().putBoolean("shake", shake).commit();
	}

	/**
	 * A server time, "yyyy-MM-dd HH:mm:ss", in milliseconds; an empty or unreadable one is now.
	 */
	public static long getLongTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}

	/**
	 * How long ago a time was: "刚刚", "5分钟前", "3小时前", "2天前", or the date.
	 */
	public static String twoDateDistance(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void displayAvatar(String url, ImageView imageView) {
		DisplayImageOptions round = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(1000)).build();
		ImageLoader.getInstance().displayImage(url, imageView, round);
	}

	/**
	 * The picture if it is already in memory, else null: this is for the main thread.
	 */
	public static Bitmap displayBitmap(String url) {
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
		return cached.isEmpty() ? null : cached.get(0);
	}

	/**
	 * Shares a play's page through the Sina Weibo app.
	 */
	public static void shareSina(Activity activity, String title, String description, String imgUrl, String playId) {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.sina.weibo")
				.putExtra(Intent.EXTRA_TEXT, title + " " + description + " " + SHARE_URL + playId);
		if (share.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(share);
		}
	}

	/**
	 * Shares a play's page to WeChat: scene 1 is Moments, 0 a friend. The picture is the cached
	 * one, when there is one.
	 */
	public static void shareWeChat(int scene, String title, String description, String imgUrl, String playId) {
		IWXAPI api = WXAPIFactory.createWXAPI(instance, WECHAT_APP_ID);
		if (!api.registerApp(WECHAT_APP_ID)) {
			return;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = SHARE_URL + playId;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = description;
		Bitmap picture = displayBitmap(imgUrl);
		if (picture != null) {
			message.thumbData = com.zenrotro.util.Tools.compressBitmap(Bitmap.createScaledBitmap(picture, 120, 120, true), 31);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "play" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		api.sendReq(req);
	}
}
