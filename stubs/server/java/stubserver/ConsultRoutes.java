package stubserver;

import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.uid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

/**
 * Stands in for the server's message side: conversations (Consult), patient groups (CheckGroup)
 * and follow-up forms (SuifangList).
 */
public class ConsultRoutes implements StubServer.Routes {

	@Override
	public void add(StubServer s) {
		// Consult.java:266-330: one item per patient with the messages
		s.on("/Api/message/getdocchatlist.json", r -> {
			String uid = uid(r);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> c : list("conversations")) {
				data.add(ChatRoutes.conversation(uid, find("patients", "pid", c.get("pid")), c));
			}
			return Reply.ok(data);
		});
		// CheckGroup.java:90-167 and NetUtils.getGroups: count = the group's patients
		s.on("/Api/doctor/huancat.json", r -> {
			String uid = uid(r);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> g : list("groups")) {
				int count = 0;
				for (Map<String, Object> p : list("patients")) {
					count += g.get("id").equals(p.get("gid")) ? 1 : 0;
				}
				data.add(obj("id", g.get("id"), "uid", uid, "title", g.get("title"), "type", g.get("type"),
						"count", String.valueOf(count), "dateline", g.get("dateline")));
			}
			return Reply.ok(data);
		});
		// SuifangList.java:84-148
		s.on("/Api/mass/docsflist.json", r -> {
			uid(r);
			return Reply.ok(list("forms").isEmpty() ? null : list("forms"));
		});
	}
}
