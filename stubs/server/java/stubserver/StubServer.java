/*
 * stubs/server: the in-process replacement for the app's two servers, for tests and the start
 * command. It binds 127.0.0.1 on a free port and answers:
 *   - the ASMX web service that HttpCollect posts to (asmxBase() + method name, see Asmx.java),
 *   - the API that ApiHelp and YuYinApiHelp post to (apiBase() + "?p=…&c=…&a=…", see below),
 *   - media files (/media/video|voice|doc/…, with Content-Length and Range), pictures (/pic/….png,
 *     generated solid PNGs) and small web pages (/web/…) that the answers point at.
 * Data comes from stubs/server/data (system property stubserver.data overrides the folder);
 * every "{base}" in the data files becomes this server's own http://127.0.0.1:PORT.
 *
 * API: POST form parameters (UTF-8) to apiBase() + "?p=P&c=C&a=A". Every answer is
 *   {"code":{"errorCode":0,"errorMsg":"成功"},"datas":…}
 * and a refused call has errorCode != 0 with the reason in errorMsg (datas as noted, else null).
 * Lists page by "page" (1-based) and an optional "num" (default 10). Shapes of datas:
 *   Video   = {"video_id","name","logo","video_cate_id","video_address","goto_url","is_allow_download"}
 *   Voice   = {"voice_id","voice_cate_id","name","logo","voice_address","comperes","describe"(URL-encoded
 *              UTF-8),"visit_num","time"(unix seconds),"is_collect"("1"/"0" for user_id),"collect_id"}
 *   Adv     = {"logo","link_address"}   (TvHomeAdvBean)
 *   User    = {"user_id","login_name","mobile","head_icon"}   (QJUserEntity)
 * p=tv  c=index   a=Index       -                                  {"adv":[Adv],"cate":[{"video_cate_id","name","logo","label"}]}
 * p=tv  c=video   a=Hot         [page,num]                         [Video] most watched first
 * p=tv  c=video   a=Search      keyword                            {"list":[Video] names holding keyword,"love":[Video] others most watched}
 * p=tv  c=video   a=PlayList    user_id                            [Video + "last_see"] the user's play history, newest first
 * p=tv  c=video   a=Play        user_id, videos = JSON array of {"video_id","name","logo","video_address","goto_url","last_see"}
 *                                                                  number stored
 * p=tv  c=video   a=DeletePlay  user_id, video_ids ("3,7")         number removed
 * p=tv  c=video   a=Download    user_id, video_id (a finished download; voice ids too)
 *                                                                  number of the user's download reports
 * p=tv  c=live    a=ProgramList date_time (epoch s of any moment of the day), user_id
 *                                                                  [{"video_live_id","name","start_time","end_time","duration"(s),
 *                                                                    "yue_status"("0" free,"2" reserved,"3" on air,"4" over),
 *                                                                    "live_schedule_type"("0"/"1"),"video_address","logo","goto_url"(type 1)}]
 * p=tv  c=live    a=Reserve     user_id, video_live_id (name and start time are the server's own)
 *                                                                  1 (refused: not logged in, unknown or started programme; datas 0)
 * p=tv  c=live    a=ReserveList user_id                            [{"video_live_id","video_live_name","name","start_time","end_time","yue_status"}] not yet over
 * p=tv  c=user    a=Login       login_name, password [, device_token]   User (wrong password: refused)
 * p=tv  c=user    a=Register    mobile, sms_code, password         User (wrong code or known mobile: refused)
 * p=tv  c=user    a=Reset       mobile, sms_code, password         1 (wrong code or unknown mobile: refused)
 * p=tv  c=user    a=SendMsg     mobile, send_type ("add"|"forget")  1; refused with datas 2
 * p=tv  c=app     a=Version     version (the app's versionName) [, type]
 *                                                                  {"MyProperty":"x.y.z","goto_url","IsForce":"1" when version < the data's min_version else "0"}
 * p=voice c=index   a=Index     user_id [, page]                   {"adv":[Adv],"model":[{"model_id","model_sn","model_name","model_logo","is_h5","goto_url"}],
 *                                                                   "cate":[{"cate_id","name","sname","logo","cover_map","describe"(URL-encoded)}]}
 * p=voice c=voice   a=ListByCate user_id, cate_id, page [,num]     [Voice] of the category
 * p=voice c=voice   a=Group     user_id, cate_id                   [{"group_name","voice_list":[Voice]}]
 * p=voice c=voice   a=Search    user_id, keyword, page [,num]      {"hot":[Voice] most heard,"list":[Voice] matching keyword}
 * p=voice c=voice   a=Newest    user_id, page [,num]               [Voice] recommended, newest first
 * p=voice c=collect a=List      user_id, page [,num]               [Voice] the user's collection, newest first
 * p=voice c=collect a=Collect   user_id, voice_id, action ("collect"|"cancel")   Voice with its new is_collect/collect_id
 * p=voice c=collect a=Delete    user_id, collect_ids, voice_ids ("3,7" lists)    number removed
 * Callers: ApiHelp getTvHomeIndex=tv/index/Index, getHotVideo=tv/video/Hot, findVideoBy=tv/video/Search,
 *   getVideoPlayList=tv/video/PlayList, videoPlay=tv/video/Play, deletePlay=tv/video/DeletePlay,
 *   upLoadVideo=tv/video/Download, getProgramList=tv/live/ProgramList, reserve=tv/live/Reserve,
 *   getLiveReserve=tv/live/ReserveList, loginIn=tv/user/Login, register=tv/user/Register,
 *   reSetPwd=tv/user/Reset, sendMsg=tv/user/SendMsg, getQJAppVersion=tv/app/Version; YuYinApiHelp
 *   indexVoice=voice/index/Index, getVoiceListByCateId=voice/voice/ListByCate, groupVoiceBy=voice/voice/Group,
 *   search=voice/voice/Search, getNewestTJ=voice/voice/Newest, getMyCollectVoice=voice/collect/List,
 *   collectVoice=voice/collect/Collect, deleteVoice=voice/collect/Delete. An unknown action: errorCode 404.
 * Calls that change a user's data refuse user_id "0" or unknown (请先登录); lists give a guest nothing of his own.
 * Other parameters are ignored (device keys, the trailing ints of groupVoiceBy, deleteVoice, collectVoice).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
	private static final Pattern MEDIA = Pattern.compile("/media/[a-z]+/[A-Za-z0-9._-]+");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final HttpServer server;
	private final ExecutorService pool;
	private final String base;
	private final Set<String> media = new HashSet<String>();
	private final Asmx asmx;
	private final Api api;

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		File dir = dataDir();
		asmx = new Asmx(base, load(dir, "news.json"), load(dir, "shop.json"));
		api = new Api(this, load(dir, "tv.json"), load(dir, "voice.json"), load(dir, "app.json"));
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
			} finally {
				exchange.close();
			}
		});
	}

	/** Starts a server on a free loopback port. */
	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server: " + e.getMessage(), e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The ASMX base: method names are appended, e.g. asmxBase() + "GetNewsList". */
	public String asmxBase() {
		return base + "/service.asmx/";
	}

	/** The shop's picture folder (Constanse.SHOP_IMAGES_URL): product picture file names are appended. */
	public String shopPicBase() {
		return base + "/pic/shop/";
	}

	/** The API address: "?p=…&c=…&a=…" is appended. */
	public String apiBase() {
		return base + "/Index.php";
	}

	/** The last SMS code sendMsg made for this mobile (none sent: null). */
	public String lastSmsCode(String phone) {
		return api.smsCode(phone);
	}

	/** Makes newest the version the version check answers; gives the one it answered before. */
	public String appVersion(String newest) {
		return api.appVersion(newest);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start();
		System.out.println("ASMX " + s.asmxBase());
		System.out.println("API  " + s.apiBase());
		System.out.println("SHOP " + s.shopPicBase());
		new CountDownLatch(1).await();
	}

	String base() {
		return base;
	}

	/** Registers a media address made by the server (data addresses are found when loading). */
	String media(String path) {
		media.add(path);
		return base + path;
	}

	private static File dataDir() {
		String prop = System.getProperty("stubserver.data");
		if (prop != null) {
			return new File(prop);
		}
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/data");
			if (f.isDirectory()) {
				return f;
			}
		}
		throw new IllegalStateException("stub server: no stubs/server/data; set -Dstubserver.data");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> load(File dir, String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
		Matcher m = MEDIA.matcher(text);
		while (m.find()) {
			media.add(m.group());
		}
		return (Map<String, Object>) Json.parse(text.replace("{base}", base));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		String html;
		if (path.startsWith("/service.asmx/")) {
			String json = asmx.call(path.substring("/service.asmx/".length()), p);
			if (json == null) {
				send(ex, 500, "text/plain; charset=utf-8", ("Unknown web method " + path).getBytes("UTF-8"));
				return;
			}
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
					+ json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
		} else if (path.equals("/Index.php")) {
			String json = api.call(p.get("p") + "/" + p.get("c") + "/" + p.get("a"), p);
			send(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
		} else if (path.startsWith("/media/")) {
			media(ex, path);
		} else if (path.startsWith("/pic/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", png(path.hashCode()));
		} else if (path.startsWith("/web/") && (html = api.page(path, p)) != null) {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes("UTF-8"));
		}
	}

	/** Query and form (or JSON object) parameters of a request. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decodeForm(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String body = buf.toString("UTF-8").trim();
		if (body.startsWith("{")) {
			for (Map.Entry<String, Object> e : Json.map(Json.parse(body)).entrySet()) {
				p.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : Json.write(e.getValue()));
			}
		} else {
			decodeForm(body, p);
		}
		return p;
	}

	private static void decodeForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void media(HttpExchange ex, String path) throws IOException {
		if (!media.contains(path)) {
			send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes("UTF-8"));
			return;
		}
		String kind = path.split("/")[2];
		int total = kind.equals("video") ? 320 * 1024 : kind.equals("voice") ? 240 * 1024 : 200 * 1024;
		byte[] all = new byte[total];
		long seed = path.hashCode();
		for (int k = 0; k < total; k++) {
			all[k] = (byte) (((k + seed) * 2654435761L) >>> 13);
		}
		String ext = path.substring(path.lastIndexOf('.') + 1);
		String type = ext.equals("mp4") ? "video/mp4" : ext.equals("mp3") ? "audio/mpeg"
				: ext.equals("pdf") ? "application/pdf"
				: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
			send(ex, 200, type, all);
			return;
		}
		long from;
		long to = total - 1;
		if (m.group(1).isEmpty()) {
			from = Math.max(0, total - Long.parseLong(m.group(2)));
		} else {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Long.parseLong(m.group(2)));
			}
		}
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
			send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(all, (int) from, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
		send(ex, 206, type, part);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** A 160x120 PNG of one colour picked from the seed. */
	static byte[] png(int seed) throws IOException {
		int w = 160;
		int h = 120;
		byte[] rgb = { (byte) (64 + (seed & 0x7f)), (byte) (64 + (seed >> 7 & 0x7f)), (byte) (64 + (seed >> 14 & 0x7f)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}

	/** One page of a list: page counts from 1, num items a page. */
	static <T> List<T> page(List<T> all, int page, int num) {
		int from = Math.min(Math.max(0, (page - 1) * num), all.size());
		return all.subList(from, Math.min(from + Math.max(0, num), all.size()));
	}

	static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
