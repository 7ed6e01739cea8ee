package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.MdmControlServer;

/**
 * Stand-in for the app's hot-fix and update server (com.selnotro.chameleon.URL.SERVER) on this
 * machine. It holds hot fixes (a build with the folder of page files it ships) and app releases
 * (a build with its APK file), and answers from them:
 * <ul>
 * <li>GET /hotfix/check?myBuildNum=n: the newest hot fix above build n as {"build", "version",
 * "url", "mainDecompress"} (HotFixParser), or a null result; /hotfix/www-{build}.zip zips that
 * hot fix's folder.</li>
 * <li>GET /update/check?build=n: the newest release above build n as {"id", "build", "version",
 * "url", "description"} (AppUpdateParser), or a null result; /update/app-{build}.apk sends its
 * APK, 404 when the file is missing.</li>
 * <li>GET /update/count?recordId=id: counts a download of that release.</li>
 * <li>GET /module/list: the newest build of each module held, as a JSON array of {"identifier",
 * "name", "version", "build", "downloadUrl", "showIntervalTime", "timeUnit"} (CubeModule);
 * /module/{identifier}-{build}.zip zips that build's folder.</li>
 * </ul>
 * Links point back at the host name the request came to.
 */
public class UpdateServer {

	private final HttpServer server;
	private final List<Object[]> hotFixes = new ArrayList<>();
	private final List<Object[]> releases = new ArrayList<>();
	private final Map<Integer, Integer> downloads = new LinkedHashMap<>();
	private final List<Object[]> modules = new ArrayList<>();

	public UpdateServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** A hot fix: the files of wwwDir, unpacked by the app into its www folder. */
	public synchronized UpdateServer hotFix(int build, String version, boolean mainDecompress, File wwwDir) {
		hotFixes.add(new Object[] { build, version, mainDecompress, wwwDir });
		return this;
	}

	/** A release of the app; its record id is its place in the list, from 1. */
	public synchronized UpdateServer release(int build, String version, String description, File apk) {
		releases.add(new Object[] { build, version, description, apk });
		return this;
	}

	/** A module build: the files of dir; it shows by itself every showIntervalTime timeUnit ("" never). */
	public synchronized UpdateServer module(String identifier, String name, String version, int build,
			String showIntervalTime, String timeUnit, File dir) {
		modules.add(new Object[] { build, identifier, name, version, showIntervalTime, timeUnit, dir });
		return this;
	}

	/** Downloads counted per record id. */
	public synchronized Map<Integer, Integer> downloads() {
		return new LinkedHashMap<>(downloads);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> query = new LinkedHashMap<>();
		MdmControlServer.readForm(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery(), query);
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "1");
		byte[] file = null;
		synchronized (this) {
			if (path.equals("/hotfix/check")) {
				Object[] newest = newest(hotFixes, Integer.parseInt(query.getOrDefault("myBuildNum", "0")));
				JsonObject result = null;
				if (newest != null) {
					result = new JsonObject();
					result.addProperty("build", (Integer) newest[0]);
					result.addProperty("version", (String) newest[1]);
					result.addProperty("url", base + "/hotfix/www-" + newest[0] + ".zip");
					result.addProperty("mainDecompress", (Boolean) newest[2]);
				}
				answer.add("result", result);
			} else if (path.equals("/update/check")) {
				Object[] newest = newest(releases, Integer.parseInt(query.getOrDefault("build", "0")));
				JsonObject result = null;
				if (newest != null) {
					result = new JsonObject();
					result.addProperty("id", releases.indexOf(newest) + 1);
					result.addProperty("build", (Integer) newest[0]);
					result.addProperty("version", (String) newest[1]);
					result.addProperty("url", base + "/update/app-" + newest[0] + ".apk");
					result.addProperty("description", (String) newest[2]);
				}
				answer.add("result", result);
			} else if (path.equals("/update/count")) {
				int recordId = Integer.parseInt(query.get("recordId"));
				downloads.merge(recordId, 1, Integer::sum);
				answer.addProperty("result", downloads.get(recordId));
				System.out.println("[update] download of record " + recordId + " counted: " + downloads.get(recordId));
			} else if (path.equals("/module/list")) {
				Map<String, Object[]> newest = new LinkedHashMap<>();
				for (Object[] m : modules) {
					Object[] seen = newest.get(m[1]);
					if (seen == null || (Integer) m[0] > (Integer) seen[0]) {
						newest.put((String) m[1], m);
					}
				}
				JsonArray list = new JsonArray();
				for (Object[] m : newest.values()) {
					JsonObject module = new JsonObject();
					module.addProperty("identifier", (String) m[1]);
					module.addProperty("name", (String) m[2]);
					module.addProperty("version", (String) m[3]);
					module.addProperty("build", (Integer) m[0]);
					module.addProperty("downloadUrl", base + "/module/" + m[1] + "-" + m[0] + ".zip");
					module.addProperty("showIntervalTime", (String) m[4]);
					module.addProperty("timeUnit", (String) m[5]);
					list.add(module);
				}
				file = list.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.matches("/module/.+-\\d+\\.zip")) {
				String name = path.substring("/module/".length(), path.length() - ".zip".length());
				for (Object[] m : modules) {
					if (name.equals(m[1] + "-" + m[0])) {
						file = zip((File) m[6]);
					}
				}
			} else if (path.matches("/hotfix/www-\\d+\\.zip")) {
				Object[] fix = find(hotFixes, path.replaceAll("\\D", ""));
				file = fix == null ? null : zip((File) fix[3]);
			} else if (path.matches("/update/app-\\d+\\.apk")) {
				Object[] release = find(releases, path.replaceAll("\\D", ""));
				File apk = release == null ? null : (File) release[3];
				file = apk != null && apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
			}
		}
		byte[] out = file != null ? file : answer.toString().getBytes(StandardCharsets.UTF_8);
		if (file == null && !path.endsWith("check") && !path.endsWith("count")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Object[] newest(List<Object[]> builds, int above) {
		Object[] newest = null;
		for (Object[] b : builds) {
			if ((Integer) b[0] > above && (newest == null || (Integer) b[0] > (Integer) newest[0])) {
				newest = b;
			}
		}
		return newest;
	}

	private static Object[] find(List<Object[]> builds, String build) {
		for (Object[] b : builds) {
			if (String.valueOf(b[0]).equals(build)) {
				return b;
			}
		}
		return null;
	}

	private static byte[] zip(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : files) {
				if (f.isFile()) {
					zip.putNextEntry(new ZipEntry(f.getName()));
					zip.write(Files.readAllBytes(f.toPath()));
				}
			}
		}
		return bytes.toByteArray();
	}
}
