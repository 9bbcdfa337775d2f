package stubserver;

import static stubserver.StubServer.PAGE;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.StubServer.uid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.BadParam;
import stubserver.StubServer.Reply;

/**
 * Stands in for the server's patient records (RecEnte): one patient's (PatientRecords,
 * NetUtils.getRecListEnt) and all of the doctor's patients' (AllPatientRecords,
 * NetUtils.getAllRecListEnt), newest first, 6 a page.
 */
public class RecordsRoutes implements StubServer.Routes {

	@Override
	public void add(StubServer s) {
		s.on("/Api/record/recordlist.json", r -> {
			String pid = r.need("pid");
			if (find("patients", "pid", pid) == null) {
				throw new BadParam("患者不存在");
			}
			return answer(pid, r.needInt("p"), false);
		});
		s.on("/Api/record/allrecordlist.json", r -> {
			uid(r);
			return answer(null, r.needInt("p"), true);
		});
	}

	private static Reply answer(String pid, int p, boolean withPatient) {
		List<Object> rows = new ArrayList<Object>();
		List<Map<String, Object>> all = list("records");
		for (int i = all.size() - 1; i >= 0; i--) {
			Map<String, Object> rec = all.get(i);
			if (pid == null || pid.equals(rec.get("pid"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(rec);
				if (withPatient) {
					Map<String, Object> pat = find("patients", "pid", rec.get("pid"));
					row.put("nickname", pat.get("nickname"));
					row.put("avatar", pat.get("avatar"));
				}
				rows.add(row);
			}
		}
		Map<String, Object> pg = new LinkedHashMap<String, Object>();
		List<?> items = page(rows, p, PAGE, pg);
		return Reply.ok(obj("page", pg, "rdlist", items));
	}
}
