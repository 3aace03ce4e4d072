package com.zenrotro.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's part of the start: runs the app under Robolectric as a person would, from a script
 * of steps, one a line (README, "Start"):
 *
 * start [Activity [key=value|key=int:n|bundle/key=value ...]]   the launcher, or a screen (a
 *   fragment that has none shows in FragmentHost)
 * type id text | click id, text or class | row list position | scroll list | pull id | menu item-id
 * hold list position | back | follow | pick [file]
 * wait [ms] | broadcast action [key=value ...] | notification | react Module method [argument ...]
 * show | server [json members] | down [path ...]
 *
 * An id that several views carry takes "#n" for the n-th of them; a text typed or an extra may hold
 * {sms:phone}, the last code that the stub server sent to that phone, or {push:id}, the message
 * that it queued for that push user id. Run with
 * mvn test -Dtest=Device -Dscript=FILE (-Dscreens=DIR for the PNGs, default target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * For each screen on the stack, the request code it was started with for a result, or null.
	 */
	private final List<Integer> requests = new ArrayList<Integer>();
	private final StringBuilder out = new StringBuilder();
	private final List<String> toasts = new ArrayList<String>();
	private int toastCount;
	/**
	 * The list whose row was held last: its selection's menu comes before the screen's.
	 */
	private AbsListView held;
	private File screens;
	private int shots;

	@Test
	public void run() throws Exception {
		screens = new File(System.getProperty("screens", "target/screens"));
		screens.mkdirs();
		String script = new String(Files.readAllBytes(Paths.get(System.getProperty("script"))), StandardCharsets.UTF_8);
		try {
			run(script);
		} finally {
			System.out.print(out);
		}
	}

	/**
	 * Runs the steps and returns what they printed.
	 */
	public String run(String script) throws Exception {
		Host.prepare();
		StubServer.url();
		for (String line : script.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.append("> ").append(line).append('\n');
			step(line.split("\\s+"), line);
			settle();
		}
		return out.toString();
	}

	private void step(String[] w, String line) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		switch (w[0]) {
		case "start":
			Class<?> screen = w.length == 1 ? null : Class.forName(w[1].startsWith("com.") ? w[1] : "com.zenrotro.localstrip." + w[1]);
			Intent intent = screen == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
					: android.support.v4.app.Fragment.class.isAssignableFrom(screen)
							? new Intent(app, FragmentHost.class).putExtra("fragment", screen.getName()) : new Intent(app, screen);
			extras(intent, w, 2);
			launch(intent);
			break;
		case "follow":
			Intent next = shadowOf(app).getNextStartedActivity();
			IntentForResult asked = shadowOf(app).peekNextStartedActivityForResult();
			if (next == null) {
				out.append("nothing was started\n");
			} else {
				launch(next);
				if (asked != null && asked.intent.filterEquals(next)) {
					requests.set(requests.size() - 1, shadowOf(app).getNextStartedActivityForResult().requestCode);
				}
			}
			break;
		case "pick":
			IntentForResult system = shadowOf(app).getNextStartedActivityForResult();
			if (system == null) {
				out.append("nothing asks for a pick\n");
			} else {
				answer(system, w.length > 1 ? new File(w[1]) : null);
				shadowOf(app).getNextStartedActivity();
			}
			break;
		case "type":
			((EditText) find(w[1])).setText(fill(line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : ""));
			break;
		case "click":
			View view = find(line.split("\\s+", 2)[1]);
			View row = view;
			while (!view.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
				row = (View) row.getParent();
			}
			if (view instanceof ViewPager) {
				touch(view, 0);
			} else if (!view.isClickable() && row.getParent() instanceof AdapterView) {
				AdapterView<?> rows = (AdapterView<?>) row.getParent();
				int at = rows.getPositionForView(row);
				// a finger opens only a row that its list lets be tapped
				if (!(rows.getAdapter() instanceof ListAdapter) || ((ListAdapter) rows.getAdapter()).isEnabled(at)) {
					rows.performItemClick(row, at, rows.getItemIdAtPosition(at));
				} else {
					out.append("not clickable now\n");
				}
			} else if (view.isClickable() && view.isEnabled()) {
				view.performClick();
			} else {
				out.append("not clickable now\n");
			}
			break;
		case "pull":
			View pulled = find(w[1]);
			touch(pulled, 600);
			settle();
			// The spinner's way to its place ends as a view animation, whose end this host's
			// drawing does not report to the view.
			View spinner = pulled instanceof SwipeRefreshLayout ? ReflectionHelpers.<View>getField(pulled, "mCircleView") : null;
			if (spinner != null && spinner.getAnimation() == null) {
				ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
			}
			break;
		case "scroll":
			AbsListView scrolled = (AbsListView) find(w[1]);
			for (int i = 0; i < 10 && scrolled.getLastVisiblePosition() < scrolled.getCount() - 1; i++) {
				touch(scrolled, -(scrolled.getHeight() - 40));
				settle();
			}
			break;
		case "row":
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			int position = Integer.parseInt(w[2]);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
			break;
		case "hold":
			held = (AbsListView) find(w[1]);
			held.setItemChecked(Integer.parseInt(w[2]), true);
			break;
		case "menu":
			ActionMode selection = held == null ? null : ReflectionHelpers.<ActionMode>getField(held, "mChoiceActionMode");
			if (selection != null) {
				ReflectionHelpers.<ActionMode.Callback>getField(held, "mMultiChoiceModeCallback").onActionItemClicked(selection,
						selection.getMenu().findItem(id(w[1])));
			} else {
				shadowOf(top()).clickMenuItem(id(w[1]));
			}
			break;
		case "back":
			top().onBackPressed();
			break;
		case "wait":
			if (w.length > 1) {
				settle();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
			}
			break;
		case "notification":
			List<Notification> posted = notifications();
			if (posted.isEmpty()) {
				out.append("no notification\n");
			} else {
				posted.get(posted.size() - 1).contentIntent.send();
			}
			break;
		case "react":
			// The React Native host's part: a context whose current activity is the screen on top,
			// the module made on it, and its method called with string arguments, as JavaScript does.
			ReactApplicationContext react = new ReactApplicationContext(app);
			if (!stack.isEmpty()) {
				react.onResume(top());
			}
			Object module = Class.forName("com.zenrotro.localstrip." + w[1]).getConstructor(ReactApplicationContext.class).newInstance(react);
			for (Method m : module.getClass().getDeclaredMethods()) {
				if (m.getName().equals(w[2]) && m.isAnnotationPresent(ReactMethod.class)) {
					m.invoke(module, (Object[]) Arrays.copyOfRange(w, 3, w.length));
				}
			}
			break;
		case "broadcast":
			Intent broadcast = new Intent(w[1]);
			extras(broadcast, w, 2);
			app.sendBroadcast(broadcast);
			break;
		case "show":
			show();
			break;
		case "server":
			StubServer.reset(line.split("\\s+", 2).length > 1 ? line.split("\\s+", 2)[1] : "");
			break;
		case "down":
			StubServer.down(Arrays.copyOfRange(w, 1, w.length));
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/**
	 * A finger put on the view's middle (near its top or bottom, for a drag) and lifted, after
	 * moving dy down (up, if less than 0).
	 */
	private static void touch(View v, int dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + (dy == 0 ? v.getHeight() / 2f : dy > 0 ? 10 : v.getHeight() - 10);
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; dy != 0 && i <= 20; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/**
	 * The text with each {sms:phone} the last code that the stub server sent to the phone, and each
	 * {push:id} the message that it queued for that push user id.
	 */
	private static String fill(String text) throws Exception {
		Matcher m = Pattern.compile("\\{(sms|push):(\\w+)\\}").matcher(text);
		StringBuffer filled = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(filled, Matcher.quoteReplacement(m.group(1).equals("sms") ? StubServer.sms(m.group(2)) : StubServer.push(m.group(2))));
		}
		return m.appendTail(filled).toString();
	}

	private static void extras(Intent intent, String[] w, int from) throws Exception {
		for (int i = from; i < w.length; i++) {
			String key = w[i].substring(0, w[i].indexOf('='));
			String value = fill(w[i].substring(w[i].indexOf('=') + 1));
			Bundle into = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			Bundle target = into;
			if (key.contains("/")) {
				target = into.getBundle(key.split("/")[0]) == null ? new Bundle() : into.getBundle(key.split("/")[0]);
				into.putBundle(key.split("/")[0], target);
				key = key.split("/")[1];
			}
			if (value.startsWith("int:")) {
				target.putInt(key, Integer.parseInt(value.substring(4)));
			} else {
				target.putString(key, value);
			}
			intent.replaceExtras(into);
		}
	}

	private void launch(Intent intent) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requests.add(null);
	}

	/**
	 * Answers a system screen that the app asked for a result, as the system's apps do: the
	 * gallery with the file, the camera with the file as its photo, the crop with the picture cut
	 * to the size asked for.
	 */
	private void answer(IntentForResult asked, File file) throws Exception {
		Intent result = new Intent();
		if ("com.android.camera.action.CROP".equals(asked.intent.getAction())) {
			Bitmap picture = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(asked.intent.getData()));
			result.putExtra("data", Bitmap.createScaledBitmap(picture, asked.intent.getIntExtra("outputX", 320),
					asked.intent.getIntExtra("outputY", 320), true));
		} else if (asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
			Uri photo = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			new File(photo.getPath()).getParentFile().mkdirs();
			Files.copy(file.toPath(), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
		} else {
			result.setData(Gallery.add(file));
		}
		shadowOf(top()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, result);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs what the main thread has to do until no request or picture load is under way, then takes
	 * finished screens off the stack.
	 */
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			Thread.sleep(10);
		}
		if (ShadowToast.shownToastCount() > toastCount) {
			toastCount = ShadowToast.shownToastCount();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		if (!stack.isEmpty() && top().isFinishing()) {
			Activity done = top();
			Integer request = requests.remove(requests.size() - 1);
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty()) {
				if (request != null) {
					shadowOf(top()).callOnActivityResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				}
				stack.get(stack.size() - 1).resume();
			}
			settle();
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) {
				continue;
			}
			boolean work = false;
			for (StackTraceElement f : t.getValue()) {
				String c = f.getClassName();
				if (f.getMethodName().equals("getTask")) {
					work = false; // a pool thread waiting for its next task
					break;
				}
				work |= c.startsWith("com.loopj.") || c.startsWith("com.nostra13.") || c.startsWith("com.zenrotro.") && !c.startsWith("com.zenrotro.device.");
			}
			if (work) {
				return true;
			}
		}
		return false;
	}

	private int id(String name) {
		Activity a = top();
		return name.startsWith("android:") ? a.getResources().getIdentifier(name.substring(8), "id", "android")
				: a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	/**
	 * The visible view with this id name ("name#n": the n-th), or with this text; dialogs first.
	 */
	public View find(String target) {
		String[] parts = target.split("#");
		int id = parts[0].matches("[\\w:]+") ? id(parts[0]) : 0;
		List<View> found = new ArrayList<View>();
		for (View root : roots()) {
			collect(root, id, target, found);
		}
		int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
		if (found.size() < n) {
			throw new IllegalStateException("no view " + target + " on " + top().getClass().getSimpleName());
		}
		return found.get(n - 1);
	}

	private static void collect(View v, int id, String text, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if ((id != 0 && v.getId() == id) || (id == 0 && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				|| (id == 0 && v.getClass().getSimpleName().equals(text))) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, text, found);
			}
		}
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		for (Dialog d : dialogs()) {
			roots.add(0, d.getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		roots.addAll(0, windows());
		return roots;
	}

	/**
	 * The dialogs on show over the current screen.
	 */
	private List<Dialog> dialogs() {
		List<Dialog> dialogs = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context context = d.getContext();
			while (!(context instanceof Activity) && context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			Activity owner = context instanceof Activity ? (Activity) context : null;
			while (owner != null && ReflectionHelpers.getField(owner, "mParent") != null) {
				owner = ReflectionHelpers.getField(owner, "mParent"); // a tab's screen is its tab host's
			}
			if (d.isShowing() && (owner == null || owner == top())) {
				dialogs.add(d);
			}
		}
		return dialogs;
	}

	/**
	 * Windows that the app added itself, such as a floating view: not an activity's or a dialog's.
	 */
	private static List<View> windows() {
		List<View> windows = new ArrayList<View>();
		for (View v : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
			if (!v.getClass().getSimpleName().equals("DecorView")) {
				windows.add(v);
			}
		}
		return windows;
	}

	private void show() throws Exception {
		Activity a = stack.isEmpty() ? null : top();
		if (a == null) {
			out.append("screen: none, every screen is closed\n");
		} else {
			out.append("screen: ").append(a.getClass().getName().replace("com.zenrotro.localstrip.", ""));
			if (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
				out.append(" [tab ").append(((ActivityGroup) a).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName()).append(']');
			}
			out.append('\n');
			print(a.getWindow().getDecorView(), "  ");
			for (Dialog d : dialogs()) {
				out.append("dialog: ").append(d.getClass().getSimpleName());
				if (d instanceof AlertDialog) {
					ShadowAlertDialog s = shadowOf((AlertDialog) d);
					out.append(": ").append(s.getTitle()).append(" / ").append(s.getMessage());
				}
				out.append('\n');
				print(d.getWindow().getDecorView(), "  ");
			}
		}
		for (View w : windows()) {
			out.append("window: ").append(w.getClass().getSimpleName()).append('\n');
		}
		for (String t : toasts) {
			out.append("toast: ").append(t).append('\n');
		}
		for (Notification n : notifications()) {
			out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		toasts.clear();
		List<Intent> started = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivities");
		for (Intent i : started) {
			out.append("started: ").append(i.getComponent() == null ? i.toString() : i.getComponent().getShortClassName())
					.append(i.getExtras() == null ? "" : " " + i.getExtras()).append('\n');
		}
		if (screens != null && a != null) {
			out.append("png: ").append(png(a).getPath()).append('\n');
		}
	}

	/**
	 * Draws the screen and its dialogs, laid out afresh first so that a list drawn matches its
	 * adapter.
	 */
	private File png(Activity a) throws Exception {
		View decor = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		forceLayout(decor);
		decor.measure(View.MeasureSpec.makeMeasureSpec(b.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(b.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, b.getWidth(), b.getHeight());
		decor.draw(canvas);
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		File png = new File(screens, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		try (FileOutputStream f = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		return png;
	}

	private static void forceLayout(View v) {
		v.forceLayout();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				forceLayout(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = null;
		try {
			id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
		} catch (Resources.NotFoundException generated) {
			// an id made at run time, such as a RadioGroup gives its buttons
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (id != null || !text.isEmpty()) {
			out.append(indent).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (v instanceof CompoundButton) {
				out.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			}
			if (v instanceof TextView) {
				// colours of its pictures, which tell states apart, such as a red dot
				String top = color(((TextView) v).getCompoundDrawables()[1]);
				String bg = color(v.getBackground());
				out.append(top == null ? "" : " top " + top).append(bg == null ? "" : " bg " + bg);
			}
			if (!text.isEmpty()) {
				out.append(" \"").append(text.replace("\n", " ")).append('"');
			}
			if (v instanceof ImageView) {
				Drawable image = ((ImageView) v).getDrawable();
				out.append(image == null ? " (no image)" : " (image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + ")");
			}
			if (v instanceof ViewPager) {
				out.append(" page ").append(((ViewPager) v).getCurrentItem());
			}
			if (v instanceof WebView) {
				out.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
			}
			out.append('\n');
			indent += "  ";
		}
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				out.append(indent).append(i).append(": ").append(texts(adapter.getView(i, null, (ViewGroup) v), new StringBuilder())).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static String color(Drawable d) {
		d = d == null ? null : d.getCurrent();
		if (!(d instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return String.format("#%06x", b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff);
	}

	private static StringBuilder texts(View v, StringBuilder sb) {
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
				if (v instanceof CompoundButton) {
					sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
				}
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					texts(((ViewGroup) v).getChildAt(i), sb);
				}
			}
		}
		return sb;
	}
}
