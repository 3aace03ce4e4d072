package com.zenrotro.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in (stubs/server/server.py) for a run: the one that -Dlocalstrip.api_url
 * names, or else one started here on a free port.
 */
public class StubServer {

	private static String base;
	/**
	 * What the server started here has printed, such as the SMS codes it sends.
	 */
	public static final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<String>();

	/**
	 * Points the app at the server, starting one if none is named.
	 */
	public static synchronized String url() throws Exception {
		if (base != null) {
			return base;
		}
		String named = System.getProperty("localstrip.api_url");
		if (named != null) {
			if (System.getProperty("localstrip.http_url") == null) {
				System.setProperty("localstrip.http_url", named.replace("/V1/", "/v2/"));
			}
			return base = named;
		}
		Process p = new ProcessBuilder("python3", "-u", new File("stubs/server/server.py").getPath(), "0")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		String first = out.readLine();
		base = "http://127.0.0.1:" + first.substring("listening on ".length()) + "/V1/";
		System.setProperty("localstrip.api_url", base);
		System.setProperty("localstrip.http_url", base.replace("/V1/", "/v2/"));
		Thread reader = new Thread() {
			@Override
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;) {
						log.add(line);
					}
				} catch (Exception e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		return base;
	}

	/**
	 * How many requests for the path the server has answered since the last reset.
	 */
	public static int requests(String path) throws Exception {
		URL url = new URL(url().replace("/V1/", "/__requests"));
		String answered = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
		return answered.split("\"" + path + "\"", -1).length - 1;
	}

	/**
	 * The last SMS code that the server sent to the phone.
	 */
	public static String sms(String phone) throws Exception {
		return new String(new URL(url().replace("/V1/", "/__sms/") + phone).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * The oldest message that the server queued for the push user id, taken as the push service
	 * takes it ("" when none waits).
	 */
	public static String push(String pushUserId) throws Exception {
		return new String(new URL(url().replace("/V1/", "/__push/") + pushUserId).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * WeChat's word to the server that the order is paid; only a test says it.
	 */
	public static void pay(String orderNum) throws Exception {
		post("/__pay/" + orderNum, "");
	}

	/**
	 * Makes these paths answer 503 from now on (none: every path answers again), the data kept.
	 */
	public static void down(String... paths) throws Exception {
		post("/__down", paths.length == 0 ? "[]" : "[\"" + String.join("\", \"", paths) + "\"]");
	}

	/**
	 * Starts the server's data again from its seed, with these JSON members replacing the seed's.
	 */
	public static void reset(String overrides) throws Exception {
		post("/__reset", "{" + overrides + "}");
	}

	private static void post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url().replace("/V1/", path)).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}
}
