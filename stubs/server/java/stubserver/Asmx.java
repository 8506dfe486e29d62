/*
 * Part of stubs/server, the in-process replacement for the app's two servers (tests and the start
 * command). This file: the ASMX web service's methods. Each takes the posted form parameters and
 * gives the JSON text that StubServer wraps in ASMX's <string xmlns="http://tempuri.org/"> answer.
 *   GetBanner                          ["picture address", …]
 *   GetNewsList        i, num, page    [News] of category i, newest first
 *   GetNews            id              [News] (one item, or none)
 *   GetNewsListByStr   str, num, page  [News] whose title or text holds str
 *   GetProNameList                     [{"Tid","Tname"}]
 *   GetProList         i, num, page    [Product] of category i
 *   GetProListByStr    str, num, page  [Product] whose name, spec or text holds str
 *   GetQA              num, uid, page  [{"Qcontent","Acontent"}] public ones, and uid's own
 *   GetPeriodicalList                  [{"PeriodicalName","PeriodicalImg"}]
 *   GetPeriodicalPages name            ["page picture address", …] of that periodical
 * News = {"Nid","Ntittle","Ncontent"(HTML),"Nishow","Nishot","Ntype","Ncreatdate":"/Date(ms)/","Npic"}
 * Product = {"Pid","Pname","Price","Pspec","Pno","Pcontent"(HTML),"Ptype","Pishow","Pisrecommend","Pic","Pbctype"}
 *   with Pic a file name in StubServer.shopPicBase() (GetProList), or that picture's whole address (GetProListByStr)
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Asmx {
	private final String base;
	private final List<Object> banners;
	private final List<Map<String, Object>> news;
	private final List<Map<String, Object>> types;
	private final List<Map<String, Object>> products;
	private final List<Map<String, Object>> qa;
	private final List<Map<String, Object>> periodicals;

	Asmx(String base, Map<String, Object> newsData, Map<String, Object> shop) {
		this.base = base;
		banners = Json.list(newsData.get("banners"));
		news = new ArrayList<Map<String, Object>>(Json.<Map<String, Object>>list(newsData.get("news")));
		Collections.sort(news, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return String.valueOf(b.get("Ncreatdate")).compareTo(String.valueOf(a.get("Ncreatdate")));
			}
		});
		types = Json.list(shop.get("types"));
		products = Json.list(shop.get("products"));
		qa = Json.list(shop.get("qa"));
		periodicals = Json.list(shop.get("periodicals"));
	}

	/** The JSON answer of a method, or null for a method the service does not have. */
	String call(String method, Map<String, String> p) {
		int num = StubServer.num(p, "num", 10);
		int page = StubServer.num(p, "page", 1);
		String str = p.containsKey("str") ? p.get("str").trim() : "";
		List<Object> out = new ArrayList<Object>();
		if (method.equals("GetBanner")) {
			out.addAll(banners);
		} else if (method.equals("GetNewsList") || method.equals("GetNewsListByStr") || method.equals("GetNews")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : news) {
				boolean shown = !"0".equals(String.valueOf(n.get("Nishow")));
				if (method.equals("GetNews") ? n.get("Nid").toString().equals(p.get("id"))
						: method.equals("GetNewsList") ? shown && n.get("Ntype").toString().equals(p.get("i"))
						: shown && !str.isEmpty() && (n.get("Ntittle") + text(n.get("Ncontent"))).contains(str)) {
					found.add(n);
				}
			}
			for (Map<String, Object> n : method.equals("GetNews") ? found : StubServer.page(found, page, num)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(n);
				m.put("Ncreatdate", "/Date(" + millis(n.get("Ncreatdate")) + ")/");
				if (!m.containsKey("Npic")) {
					m.put("Npic", base + "/pic/news/" + n.get("Nid") + ".png");
				}
				out.add(m);
			}
		} else if (method.equals("GetProNameList")) {
			out.addAll(types);
		} else if (method.equals("GetProList") || method.equals("GetProListByStr")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : products) {
				if (method.equals("GetProList") ? n.get("Ptype").toString().equals(p.get("i"))
						: !str.isEmpty() && (n.get("Pname") + " " + n.get("Pspec") + text(n.get("Pcontent"))).contains(str)) {
					found.add(n);
				}
			}
			for (Map<String, Object> n : StubServer.page(found, page, num)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(n);
				m.put("Pno", String.format("KY%04d", ((Number) n.get("Pid")).intValue()));
				m.put("Pishow", 1);
				// GetProList gives a file name (the app puts its shop picture folder, shopPicBase(), in front),
				// GetProListByStr the whole address
				m.put("Pic", (method.equals("GetProList") ? "" : base + "/pic/shop/") + n.get("Pid") + ".png");
				for (Map<String, Object> t : types) {
					if (t.get("Tid").equals(n.get("Ptype"))) {
						m.put("Pbctype", t.get("Tname"));
					}
				}
				if (!m.containsKey("Pisrecommend")) {
					m.put("Pisrecommend", 0);
				}
				out.add(m);
			}
		} else if (method.equals("GetQA")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : qa) {
				String uid = String.valueOf(q.get("Uid"));
				if (uid.equals("0") || uid.equals(p.get("uid"))) {
					found.add(q);
				}
			}
			for (Map<String, Object> q : StubServer.page(found, page, num)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("Qcontent", q.get("Qcontent"));
				m.put("Acontent", q.get("Acontent"));
				out.add(m);
			}
		} else if (method.equals("GetPeriodicalList") || method.equals("GetPeriodicalPages")) {
			for (int k = 0; k < periodicals.size(); k++) {
				Map<String, Object> per = periodicals.get(k);
				String pic = base + "/pic/periodical/" + (k + 1) + "/";
				if (method.equals("GetPeriodicalList")) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("PeriodicalName", per.get("name"));
					m.put("PeriodicalImg", pic + "cover.png");
					out.add(m);
				} else if (per.get("name").equals(p.get("name"))) {
					for (int n = 1; n <= ((Number) per.get("pages")).intValue(); n++) {
						out.add(pic + n + ".png");
					}
				}
			}
		} else {
			return null;
		}
		return Json.write(out);
	}

	private static String text(Object html) {
		return " " + String.valueOf(html).replaceAll("<[^>]*>", "");
	}

	static long millis(Object date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(String.valueOf(date)).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date in data: " + date);
		}
	}
}
