/*
 * Holds small static helpers and a probe that picks a reachable server. init keeps the non-empty
 * URLs in targetUrls and calls handleUrl, which pings them one at a time with PingStream. The ping
 * callbacks call handleUrl again, with either the next index or the array length, and at that
 * point every target is replaced by the first URL that answered. URL_INDEX, urlOk and targetUrls
 * are static and shared with those callbacks, and init resets them.
 */
package fr.bmartel.speedtest.extra;

import com.telrirex.uuspeed.utils.JSpeedTestUtils;

import fr.bmartel.speedtest.extra.ping.PingStream;

import java.net.URLEncoder;

public class Utils {

	private final static int SLOW_THRESHOLD = 500;

	public static String[] targetUrls;

	private static int URL_INDEX = 0;

	private static int THREAD_NUM = 0;

	private static String[] urlOk;

	/**
	 * Returns null instead of throwing when encoding fails.
	 */
	public static String urlEncode(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (Throwable e) {
			url = null;
		}
		return url;
	}

	public static void sleep(long t) {
		try {
			Thread.sleep(t);
		} catch (Throwable e) {
		}
	}

	public static void sleep(long time, int j) {
		try {
			Thread.sleep(time, j);
		} catch (Throwable e) {
		}
	}

	/**
	 * Picks the separator for adding one more query parameter: "?" starts a query and "&" extends
	 * one.
	 */
	public static String url_sep(String url) {
		return url.contains("?") ? "&" : "?";
	}

	public static void init(String[] serverList) {
		URL_INDEX = 0;
		THREAD_NUM = 0;
		// The first pass counts usable entries so that both arrays get the exact size, and the
		// second pass copies them; {"a", null, "", "b"} gives {"a", "b"}.
		for (int i = 0; i < serverList.length; i++) {
			if (null != serverList[i] && !serverList[i].isEmpty()) {
				THREAD_NUM++;
			}
		}
		targetUrls = new String[THREAD_NUM];
		urlOk = new String[THREAD_NUM];
		THREAD_NUM = 0;
		for (int i = 0; i < serverList.length; i++) {
			if (null != serverList[i] && !serverList[i].isEmpty()) {
				targetUrls[THREAD_NUM] = serverList[i];
				THREAD_NUM++;

			}
		}

		handleUrl(URL_INDEX);
	}

	private static void handleUrl(int index) {
		try {
			// Past the last index, the first non-empty urlOk entry overwrites every target; if
			// there is none, the targets stay as given.
			if (index >= targetUrls.length) {
				for (int i = 0; i < urlOk.length; i++) {
					if (null != urlOk[i] && !urlOk[i].equals("")) {
						for (int j = 0; j < targetUrls.length; j++) {
							targetUrls[j] = urlOk[i];
							log(targetUrls[j]);
						}
						break;
					}
				}
				
				return;
			}
			// An exception here skips to the next URL.
			String ip_path[] = getServerAndPath(targetUrls[index]);
			testConnected(ip_path[0], ip_path[1]);
		} catch (Exception e) {
			// Recursing with the next index keeps probing the remaining URLs.
			if (index < targetUrls.length) {
				URL_INDEX = index + 1;
				handleUrl(URL_INDEX);
			}
		}
	}

	public static void testConnected(String server, String path) {

		new PingStream(server, path, 3, "fail", 2000, 2000, -1, -1) {

			@Override
			public void onError(String err) {
				Utils.log(server + " onError -> " + err);
				// Only a failed ping moves on to probe the next URL; a URL that failed is not kept.
				Utils.urlOk[Utils.URL_INDEX] = null;
				Utils.URL_INDEX++;
				Utils.handleUrl(Utils.URL_INDEX);
			}

			@Override
			public boolean onPong(long avg_ping) {
				// A successful pong records the full URL under the index being probed.
				Utils.urlOk[Utils.URL_INDEX] = server + path;
				Utils.log(server + " onPong -> " + avg_ping);
				return true;
			}

			@Override
			public void onDone() {
				Utils.log(server + " onDone -> ");
				// Every ping answered: all targets switch to the first URL that did.
				Utils.handleUrl(Utils.targetUrls.length);
			}
		};
	}

	private static String[] getServerAndPath(String server) {
		if (server != null && !server.equals("")) {
			String[] url = new String[2];
			String[] ips = server.split("//");
			String[] s = ips[1].split("/");
			String host = s[0];
			String server_ = ips[0] + "//" + host;
			String path = server.replace(server_, "");
			url[0] = server_;
			url[1] = path;
			return url;
		}
		return null;
	}

	private static void log(String s) {
		JSpeedTestUtils.log(s);
	}
}
