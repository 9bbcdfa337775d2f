package stubserver;

import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.uid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.BadParam;
import stubserver.StubServer.Reply;

/**
 * Stands in for the server's patient list (the patients page): the doctor's patients by group,
 * the count of new ones, and the link request of a "my patient".
 */
public class PatientRoutes implements StubServer.Routes {

	@Override
	public void add(StubServer s) {
		s.on("/Api/patient/patientlist.json", r -> {
			uid(r);
			int newcount = 0;
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> g : list("groups")) {
				List<Object> patients = new ArrayList<Object>();
				for (Map<String, Object> p : list("patients")) {
					if (g.get("id").equals(p.get("gid"))) {
						patients.add(obj("pid", p.get("pid"), "nickname", p.get("nickname"), "name", p.get("name"),
								"avatar", p.get("avatar"), "type", p.get("type"), "mybepid", p.get("mybepid"),
								"gender", p.get("gender"), "age", p.get("age")));
						newcount += "1".equals(p.get("isnew")) ? 1 : 0;
					}
				}
				data.add(obj("gid", g.get("id"), "title", g.get("title"), "count", String.valueOf(patients.size()),
						"list", patients));
			}
			Map<String, Object> answer = obj("status", 1L, "msg", "ok", "newcount", (long) newcount, "data", data);
			return Reply.json(answer);
		});
		s.on("/Api/patient/relevance.json", r -> {
			uid(r);
			Map<String, Object> p = find("patients", "pid", r.need("pid"));
			if (p == null || !r.need("bepid").equals(p.get("mybepid"))) {
				throw new BadParam("患者不存在");
			}
			p.put("relevance", "1");
			return Reply.ok(null);
		});
	}
}
