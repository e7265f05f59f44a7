package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's web server (the real one can't be had here): one endpoint on 127.0.0.1
 * that answers every POST by its "mode" query parameter, from what it is sent and from a store
 * folder that a run fills.
 * <pre>
 * store/uploads/&lt;kno&gt;/&lt;arrival yyyyMMddHHmmssSSS&gt;/  files that arrived (decrypted, unzipped) + request.properties
 * store/uploads/uerror/&lt;arrival&gt;/                  error folders (plain zips)
 * store/agmta.csv                                    device list for dagmta (Shift_JIS CSV, sent as is)
 * store/photo/syozoku.csv                            SYOZOKUID,SYOZOKUNAME,DEFAULTFLG (UTF-8)
 * store/photo/projects.csv                           USERID,UNIQUE_ID,PROJECT_NO,PROJECT_NM,PROJECT_ADDRESS,
 *                                                    DATE_SCHEDULE(yyyy/MM/dd),PICTURE_CNT,FILE_CNT,SYOZOKUID (UTF-8)
 * store/photo/renkei.csv                             links written by ophotorenkei: kno,edt,unt,uidt
 * store/reports/&lt;kno&gt;/&lt;edt with / and : as -&gt;/&lt;file&gt;   the report dskreport sends
 * store/program/&lt;pkg&gt;/&lt;version&gt;/&lt;file&gt;.apk           the APK dpgvercheck/dprogram offer when newer than pver
 * </pre>
 */
public class GWebServer {
	private static final String DATE_TIME = "yyyy/MM/dd HH:mm:ss";
	private final File mStore;
	private final String mUser;
	private final String mPassword;
	private HttpServer mServer;

	public GWebServer(File pStore, String pUser, String pPassword) {
		mStore = pStore;
		mUser = pUser;
		mPassword = pPassword;
	}

	/** Starts on a free port of 127.0.0.1 and returns the URL the app posts to. */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		return url();
	}

	/** The URL the app posts to. */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/android.aspx";
	}

	public void stop() {
		mServer.stop(0);
	}

	public File store() {
		return mStore;
	}

	/**
	 * Points the app at this server the way its code allows: the mode files GWebModeAY (and
	 * GWebModeP for photo mode) at the storage root, lines base path, URL, user, password.
	 */
	public void writeModeFiles(File pStorageRoot, String pUrl) throws IOException {
		for (String name : new String[] {"GWebModeAY", "GWebModeP"}) {
			Files.write(new File(pStorageRoot, name).toPath(),
					("GWEB/YBM\r\n" + pUrl + "\r\n" + mUser + "\r\n" + mPassword + "\r\n").getBytes("Shift_JIS"));
		}
	}

	private void handle(HttpExchange pEx) throws IOException {
		try {
			if (!authorized(pEx)) {
				pEx.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"gweb\"");
				reply(pEx, 401, null, new byte[0]);
				return;
			}
			Map<String, String> q = query(pEx.getRequestURI().getRawQuery());
			byte[] body = pEx.getRequestBody().readAllBytes();
			String mode = q.getOrDefault("mode", "");
			switch (mode) {
			case "udata":
			case "udatac":
			case "upileerror":
			case "uerror":
				text(pEx, upload(mode, q, pEx.getRequestHeaders().getFirst("Content-Type"), body));
				break;
			case "dkobanlist":
				xml(pEx, "KOBANLIST.DAT", "KOBANDATA", new String[] {"USERID", "KOBAN", "ENTRYDATETIME", "SEKOUSDAY",
						"SEKOUEDAY", "GENBANAME", "ADDRESS", "TANTO"}, kobanList(q.get("kno")));
				break;
			case "dphotosyozoku":
				xml(pEx, "SYOZOKU.LIST", "SYOZOKU", new String[] {"SYOZOKUID", "SYOZOKUNAME", "DEFAULTFLG"},
						csv(new File(mStore, "photo/syozoku.csv")));
				break;
			case "dphotopjlist":
				xml(pEx, "PHOTOPJ.LIST", "PROJECT", new String[] {"USERID", "UNIQUE_ID", "PROJECT_NO", "PROJECT_NM",
						"PROJECT_ADDRESS", "DATE_SCHEDULE", "PICTURE_CNT", "FILE_CNT"}, projects(q));
				break;
			case "ophotorenkei":
				File links = new File(mStore, "photo/renkei.csv");
				links.getParentFile().mkdirs();
				try (Writer w = new OutputStreamWriter(new FileOutputStream(links, true), StandardCharsets.UTF_8)) {
					w.write(q.get("kno") + "," + q.get("edt") + "," + q.get("unt") + "," + q.get("uidt") + "\n");
				}
				count(pEx, 1, null, new byte[0]);
				break;
			case "dskreport":
				file(pEx, first(new File(mStore, "reports/" + q.get("kno") + "/" + q.getOrDefault("edt", "").replaceAll("[/:]", "-"))));
				break;
			case "dagmta":
				File list = new File(mStore, "agmta.csv");
				file(pEx, list.isFile() ? list : null);
				break;
			case "dpgvercheck":
				count(pEx, newerApk(q) == null ? 0 : 1, null, new byte[0]);
				break;
			case "dprogram":
				file(pEx, newerApk(q));
				break;
			default:
				text(pEx, "9;未対応のモードです: " + mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			text(pEx, "9;" + e);
		} finally {
			pEx.close();
		}
	}

	private boolean authorized(HttpExchange pEx) {
		String auth = pEx.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString((mUser + ":" + mPassword).getBytes(StandardCharsets.UTF_8));
		return expected.equals(auth);
	}

	/** Checks, decrypts and unzips an upload under its kno; answers "0" or "n;reason". */
	private String upload(String pMode, Map<String, String> pQuery, String pContentType, byte[] pBody) throws Exception {
		byte[] data = part(pContentType, pBody, "zfile");
		if (data == null) {
			return "2;zfile がありません";
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			md5.append(String.format("%02x", b));
		}
		if (!md5.toString().equals(pQuery.get("hash"))) {
			return "3;ハッシュ値が一致しません";
		}
		if (!pMode.equals("uerror")) {
			byte[] key = Arrays.copyOf(pQuery.getOrDefault("dkey", "").getBytes(StandardCharsets.US_ASCII), 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			try {
				data = cipher.doFinal(data);
			} catch (Exception e) {
				return "4;復号できません";
			}
		}
		String kno = pMode.equals("uerror") ? "uerror" : pQuery.get("kno");
		File dir = new File(mStore, "uploads/" + kno + "/" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		dir.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					Files.copy(zip, out.toPath());
					out.setLastModified(entry.getTime());
				}
			}
		}
		Properties request = new Properties();
		request.putAll(pQuery);
		request.setProperty("arrived", new SimpleDateFormat(DATE_TIME).format(new Date()));
		try (OutputStream out = new FileOutputStream(new File(dir, "request.properties"))) {
			request.store(out, null);
		}
		return "0";
	}

	/** One KOBANDATA row per data upload that arrived under kno. */
	private List<String[]> kobanList(String pKno) throws IOException {
		List<String[]> rows = new ArrayList<>();
		File[] arrivals = new File(mStore, "uploads/" + pKno).listFiles();
		if (arrivals == null) {
			return rows;
		}
		Arrays.sort(arrivals);
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		for (File arrival : arrivals) {
			Properties p = new Properties();
			try (InputStream in = Files.newInputStream(new File(arrival, "request.properties").toPath())) {
				p.load(in);
			}
			if (p.getProperty("mode").equals("upileerror")) {
				continue;
			}
			long first = Long.MAX_VALUE;
			long last = 0;
			for (File f : arrival.listFiles()) {
				if (!f.getName().equals("request.properties")) {
					first = Math.min(first, f.lastModified());
					last = Math.max(last, f.lastModified());
				}
			}
			rows.add(new String[] {p.getProperty("puser", ""), pKno, p.getProperty("arrived"), day.format(new Date(first)),
					day.format(new Date(last)), p.getProperty("pprojname", ""), p.getProperty("pprojaddress", ""),
					p.getProperty("ptantoname", "")});
		}
		return rows;
	}

	/** Projects matching pno/pnm/pad (partial), dtst..dted (DATE_SCHEDULE) and szk ("" for all). */
	private List<String[]> projects(Map<String, String> pQuery) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String[] p : csv(new File(mStore, "photo/projects.csv"))) {
			if (p[2].contains(pQuery.getOrDefault("pno", "")) && p[3].contains(pQuery.getOrDefault("pnm", ""))
					&& p[4].contains(pQuery.getOrDefault("pad", ""))
					&& p[5].compareTo(pQuery.getOrDefault("dtst", "")) >= 0
					&& p[5].compareTo(pQuery.getOrDefault("dted", "9999/99/99")) <= 0
					&& (pQuery.getOrDefault("szk", "").isEmpty() || pQuery.get("szk").equals(p[8]))) {
				rows.add(Arrays.copyOf(p, 8));
			}
		}
		return rows;
	}

	/** The newest APK kept for pkg whose version is above pver, or null. */
	private File newerApk(Map<String, String> pQuery) {
		File[] versions = new File(mStore, "program/" + pQuery.get("pkg")).listFiles(File::isDirectory);
		File best = null;
		String bestVersion = pQuery.getOrDefault("pver", "");
		for (File v : versions == null ? new File[0] : versions) {
			File apk = first(v);
			if (apk != null && compareVersions(v.getName(), bestVersion) > 0) {
				best = apk;
				bestVersion = v.getName();
			}
		}
		return best;
	}

	private static int compareVersions(String pA, String pB) {
		String[] a = pA.split("\\.");
		String[] b = pB.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	private static File first(File pDir) {
		File[] files = pDir.listFiles(File::isFile);
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		return files[0];
	}

	private static List<String[]> csv(File pFile) throws IOException {
		List<String[]> rows = new ArrayList<>();
		if (pFile.isFile()) {
			for (String line : Files.readAllLines(pFile.toPath(), StandardCharsets.UTF_8)) {
				if (!line.isEmpty()) {
					rows.add(line.split(",", -1));
				}
			}
		}
		return rows;
	}

	/** A list reply: &lt;GWEB&gt; with one element per row, counted in gweb-datacnt. */
	private void xml(HttpExchange pEx, String pName, String pElement, String[] pNames, List<String[]> pRows) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GWEB>");
		for (String[] row : pRows) {
			sb.append('<').append(pElement).append('>');
			for (int i = 0; i < pNames.length; i++) {
				String value = row[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append('<').append(pNames[i]).append('>').append(value).append("</").append(pNames[i]).append('>');
			}
			sb.append("</").append(pElement).append('>');
		}
		count(pEx, pRows.size(), pName, sb.append("</GWEB>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange pEx, File pFile) throws IOException {
		if (pFile == null) {
			count(pEx, 0, null, new byte[0]);
		} else {
			count(pEx, 1, pFile.getName(), Files.readAllBytes(pFile.toPath()));
		}
	}

	/** A download reply: gweb-datacnt, and with a name the file as a quoted Content-Disposition. */
	private void count(HttpExchange pEx, int pCount, String pName, byte[] pBody) throws IOException {
		pEx.getResponseHeaders().add("gweb-datacnt", String.valueOf(pCount));
		if (pName != null && pCount > 0) {
			pEx.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + pName + "\"");
		}
		reply(pEx, 200, "application/octet-stream", pCount > 0 ? pBody : new byte[0]);
	}

	private void text(HttpExchange pEx, String pText) throws IOException {
		reply(pEx, 200, "text/plain; charset=UTF-8", pText.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange pEx, int pStatus, String pType, byte[] pBody) throws IOException {
		if (pType != null) {
			pEx.getResponseHeaders().add("Content-Type", pType);
		}
		pEx.sendResponseHeaders(pStatus, pBody.length == 0 ? -1 : pBody.length);
		if (pBody.length > 0) {
			pEx.getResponseBody().write(pBody);
		}
	}

	private static Map<String, String> query(String pRaw) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : pRaw == null ? new String[0] : pRaw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** The bytes of one multipart/form-data part, by name. */
	private static byte[] part(String pContentType, byte[] pBody, String pName) throws IOException {
		if (pContentType == null || !pContentType.contains("boundary=")) {
			return null;
		}
		String boundary = pContentType.substring(pContentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(pBody, delimiter, 0);
		while (at >= 0) {
			int headStart = at + delimiter.length + 2;
			int dataStart = indexOf(pBody, headerEnd, headStart);
			int next = indexOf(pBody, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (dataStart < 0 || next < 0) {
				return null;
			}
			String headers = new String(pBody, headStart, dataStart - headStart, StandardCharsets.UTF_8);
			if (headers.contains("name=\"" + pName + "\"")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(pBody, dataStart + 4, next - dataStart - 4);
				return out.toByteArray();
			}
			at = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] pData, byte[] pPattern, int pFrom) {
		outer:
		for (int i = Math.max(pFrom, 0); i <= pData.length - pPattern.length; i++) {
			for (int j = 0; j < pPattern.length; j++) {
				if (pData[i + j] != pPattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
