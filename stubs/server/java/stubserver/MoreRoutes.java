package stubserver;

import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.uid;

import java.util.Map;

import stubserver.StubServer.Reply;

/**
 * Stands in for the server's side of the Me page's new screens: the profile edit
 * (EditDoctorInfo), which changes the doctor that profile.json answers, and the feedback
 * (Feedback), kept in the state list "feedback".
 */
public class MoreRoutes implements StubServer.Routes {

	@Override
	public void add(StubServer s) {
		s.on("/Api/account/editprofile.json", r -> {
			uid(r);
			Map<String, Object> doctor = map("doctor");
			doctor.put("username", r.need("username"));
			for (String k : new String[] { "hospital", "keshi", "pos", "desc" }) {
				doctor.put(k, r.get(k, (String) doctor.get(k)));
			}
			return Reply.ok(doctor);
		});
		s.on("/Api/account/feedback.json", r -> {
			String uid = uid(r);
			list("feedback").add(obj("uid", uid, "content", r.need("content"),
					"dateline", String.valueOf(System.currentTimeMillis() / 1000)));
			return Reply.json(obj("status", 1L, "msg", "ok"));
		});
	}
}
