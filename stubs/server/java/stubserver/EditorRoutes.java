package stubserver;

import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.parse;
import static stubserver.StubServer.uid;

import java.util.Map;

import stubserver.StubServer.BadParam;
import stubserver.StubServer.Reply;

/**
 * Stands in for adding a patient (patient.AddPatient): uid, name (needed), gender, age, tel, zdres
 * and info (a JSON array [{"title","text"}] of custom fields). The patient joins the state's
 * patients, in no group; the answer is {"status":1,"msg":"ok","data":{"pid":"<new pid>"}}.
 */
public class EditorRoutes implements StubServer.Routes {

	@Override
	public void add(StubServer s) {
		s.on("/Api/patient/addpatient.json", r -> {
			String uid = uid(r);
			String name = r.need("name");
			Object info;
			try {
				info = parse(r.get("info", "[]"));
			} catch (Exception e) {
				throw new BadParam("参数错误info");
			}
			long pid = 2000;
			for (Map<String, Object> p : list("patients")) {
				pid = Math.max(pid, Long.parseLong((String) p.get("pid")));
			}
			Map<String, Object> patient = obj("pid", String.valueOf(pid + 1), "uid", uid, "nickname", name, "name", name,
					"avatar", "", "type", "0", "mybepid", "", "gid", "", "gender", r.get("gender", ""), "age", r.get("age", ""),
					"desc", "", "zdres", r.get("zdres", ""), "tel", r.get("tel", ""), "info", info);
			list("patients").add(patient);
			return Reply.ok(obj("pid", patient.get("pid")));
		});
	}
}
