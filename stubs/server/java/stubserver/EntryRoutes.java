package stubserver;

import static stubserver.StubServer.PAGE;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.StubServer.parse;
import static stubserver.StubServer.state;
import static stubserver.StubServer.uid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.BadParam;
import stubserver.StubServer.Reply;

/**
 * Stands in for the server's course entries (Bingcheng with their Media and Menu):
 * createrecord.json / updaterecord.json (Up2QiNiu's URLs) store or change an entry; the pulls answer
 * in the shapes of NetUtils.getMainAllBingchengListEnt (all of the doctor's entries, deleted ones
 * with isdel "1"), getMainAllBingchengListEnt2 (patients with their entries, 6 patients a page) and
 * getMenus (categories).
 *
 * Parameters of create and update (GET query or form POST): uid, pid ("" or "0": no patient),
 * dtime ("yyyy-MM-dd HH:mm"), summary, topen, tixing, tdate, tperc, menulist (menu ids, "3,7,"),
 * medialist (a JSON array [{"type":"2","weburl":"<key>","thumpic":"<key or empty>"}], every key
 * uploaded before); update also takes id (the entry's bid) and isdel ("1" deletes). Update changes
 * only the parameters given; a new medialist replaces the old media (dropped ones get isdel "1").
 * Both answer {"status":1,"msg":"ok","data":<the entry as the getMainAllBingchengListEnt item>}.
 */
public class EntryRoutes implements StubServer.Routes {

	private static final String[] FIELDS = { "pid", "dtime", "summary", "topen", "tixing", "tdate", "tperc" };

	@Override
	public void add(StubServer s) {
		s.on("/Api/record/createrecord.json", r -> {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", nextId());
			e.put("uid", uid(r));
			r.need("dtime");
			for (String f : FIELDS) {
				e.put(f, "");
			}
			e.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
			e.put("isdel", "0");
			e.put("menulist", "");
			e.put("medialist", new ArrayList<Object>());
			change(e, r);
			list("entries").add(e);
			return Reply.ok(out(e));
		});
		s.on("/Api/record/updaterecord.json", r -> {
			Map<String, Object> e = find("entries", "id", r.need("id"));
			if (e == null || !e.get("uid").equals(uid(r))) {
				throw new BadParam("病程不存在");
			}
			change(e, r);
			if ("1".equals(r.params.get("isdel"))) {
				e.put("isdel", "1");
			}
			return Reply.ok(out(e));
		});
		// getMainAllBingchengListEnt
		s.on("/Api/bingcheng/list.json", r -> {
			String uid = uid(r);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> e : list("entries")) {
				if (uid.equals(e.get("uid"))) {
					data.add(out(e));
				}
			}
			return Reply.ok(data);
		});
		// getMainAllBingchengListEnt2: patients with entries, the latest entry first
		s.on("/Api/bingcheng/pblist.json", r -> {
			String uid = uid(r);
			List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : list("entries")) {
				if (uid.equals(e.get("uid")) && find("patients", "pid", e.get("pid")) != null) {
					entries.add(e);
				}
			}
			entries.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("dateline")), Long.parseLong((String) a.get("dateline"))));
			Map<String, Map<String, Object>> patients = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> e : entries) {
				Map<String, Object> p = find("patients", "pid", e.get("pid"));
				Map<String, Object> item = patients.get(p.get("pid"));
				if (item == null) {
					item = obj("age", p.get("age"), "pid", p.get("pid"), "nickname", p.get("nickname"), "name", p.get("name"),
							"avatare", p.get("avatar"), "gender", p.get("gender"), "desc", p.get("desc"), "list", new ArrayList<Object>());
					patients.put((String) p.get("pid"), item);
				}
				Object first = null;
				for (Map<String, Object> m : media(e)) {
					if (first == null && "0".equals(m.get("isdel"))) {
						first = out(e, m);
					}
				}
				((List<Object>) item.get("list")).add(obj("bid", e.get("id"), "isdel", e.get("isdel"), "dtime", e.get("dtime"),
						"summary", e.get("summary"), "dateline", e.get("dateline"), "topen", e.get("topen"), "tixing", e.get("tixing"),
						"tdate", e.get("tdate"), "tperc", e.get("tperc"), "medialist", first));
			}
			Map<String, Object> pg = new LinkedHashMap<String, Object>();
			List<?> items = page(new ArrayList<Object>(patients.values()), r.needInt("p"), PAGE, pg);
			return Reply.ok(obj("page", pg, "pblist", items));
		});
		// getMenus
		s.on("/Api/bingcheng/menus.json", r -> {
			uid(r);
			return Reply.ok(list("menus"));
		});
	}

	private static String nextId() {
		Object n = state().get("nextid");
		long id = n == null ? 9001 : (Long) n;
		state().put("nextid", id + 1);
		return String.valueOf(id);
	}

	private static void change(Map<String, Object> e, StubServer.Req r) {
		for (String f : FIELDS) {
			if (r.params.containsKey(f)) {
				e.put(f, r.params.get(f));
			}
		}
		if ("".equals(e.get("pid"))) {
			e.put("pid", "0");
		}
		if (!"0".equals(e.get("pid")) && find("patients", "pid", e.get("pid")) == null) {
			throw new BadParam("患者不存在");
		}
		if (r.params.containsKey("menulist")) {
			for (String mid : r.params.get("menulist").split(",")) {
				if (!mid.isEmpty() && find("menus", "id", mid) == null) {
					throw new BadParam("参数错误menulist");
				}
			}
			e.put("menulist", r.params.get("menulist"));
		}
		if (r.params.containsKey("medialist")) {
			List<Map<String, Object>> given;
			try {
				given = (List<Map<String, Object>>) parse(r.params.get("medialist"));
				given.forEach(m -> m.get("weburl")); // each item an object
			} catch (Exception ex) {
				throw new BadParam("参数错误medialist");
			}
			List<Map<String, Object>> old = media(e);
			List<Object> now = new ArrayList<Object>();
			for (Map<String, Object> m : given) {
				String thumb = m.get("thumpic") == null ? "" : m.get("thumpic").toString();
				if (!map("media").containsKey(m.get("weburl")) || !thumb.isEmpty() && !map("media").containsKey(thumb)) {
					throw new BadParam("媒体不存在" + m.get("weburl"));
				}
				Map<String, Object> kept = null;
				for (Map<String, Object> o : old) {
					if (o.get("weburl").equals(m.get("weburl")) && "0".equals(o.get("isdel"))) {
						kept = o;
					}
				}
				now.add(obj("id", kept == null ? nextId() : kept.get("id"), "type", String.valueOf(m.get("type")),
						"weburl", m.get("weburl"), "thumpic", thumb, "isdel", "0"));
			}
			for (Map<String, Object> o : old) {
				if (now.stream().noneMatch(n -> ((Map<?, ?>) n).get("id").equals(o.get("id")))) {
					o.put("isdel", "1");
					now.add(o);
				}
			}
			e.put("medialist", now);
		}
	}

	private static List<Map<String, Object>> media(Map<String, Object> e) {
		return (List<Map<String, Object>>) e.get("medialist");
	}

	/** The entry as one item of getMainAllBingchengListEnt's data. */
	private static Map<String, Object> out(Map<String, Object> e) {
		List<Object> medias = new ArrayList<Object>();
		for (Map<String, Object> m : media(e)) {
			medias.add(out(e, m));
		}
		List<Object> menus = new ArrayList<Object>();
		for (String mid : ((String) e.get("menulist")).split(",")) {
			Map<String, Object> m = mid.isEmpty() ? null : find("menus", "id", mid);
			if (m != null) {
				menus.add(obj("id", m.get("id"), "title", m.get("title")));
			}
		}
		Map<String, Object> p = find("patients", "pid", e.get("pid"));
		return obj("id", e.get("id"), "isdel", e.get("isdel"), "uid", e.get("uid"), "pid", e.get("pid"),
				"dtime", e.get("dtime"), "summary", e.get("summary"), "dateline", e.get("dateline"),
				"topen", e.get("topen"), "tixing", e.get("tixing"), "tdate", e.get("tdate"), "tperc", e.get("tperc"),
				"patinfo", p == null ? null : obj("nickname", p.get("nickname"), "desc", p.get("desc"), "zdres", p.get("zdres"),
						"age", p.get("age"), "gender", p.get("gender")),
				"medialist", medias, "menulist", menus);
	}

	/** A media of entry e as the parsers read it. */
	private static Map<String, Object> out(Map<String, Object> e, Map<String, Object> m) {
		return obj("bid", e.get("id"), "id", m.get("id"), "isdel", m.get("isdel"), "uid", e.get("uid"),
				"type", m.get("type"), "weburl", m.get("weburl"), "thumpic", m.get("thumpic"));
	}
}
