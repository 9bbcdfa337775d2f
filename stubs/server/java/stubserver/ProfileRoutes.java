package stubserver;

import static stubserver.StubServer.PAGE;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.page;
import static stubserver.StubServer.uid;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

/**
 * Stands in for the server's profile side: the doctor (AboutDoctor, NetUtils.getDoctorResume),
 * articles (DoctorArticle, NetUtils.getArticle) and their pages, the licence page (AboutApp) and
 * the outpatient week (NetUtils.getOutTime).
 */
public class ProfileRoutes implements StubServer.Routes {

	@Override
	public void add(StubServer s) {
		s.on("/Api/account/profile.json", r -> {
			uid(r);
			return Reply.ok(map("doctor"));
		});
		s.on("/Api/profile/wenzhanglist.json", r -> {
			uid(r);
			Map<String, Object> pg = new LinkedHashMap<String, Object>();
			List<?> items = page(list("articles"), r.needInt("p"), PAGE, pg);
			return Reply.json(obj("status", 1L, "page", pg, "data", items));
		});
		s.on("/Api/profile/note", r -> {
			Map<String, Object> a = find("articles", "id", Long.valueOf(r.needInt("id")));
			return a == null ? Reply.notFound() : Reply.text("text/html",
					"<html><body><h3>" + a.get("subject") + "</h3><p>" + a.get("content") + "</p></body></html>");
		});
		s.on("/Public/lj/privacy_d.html", r -> Reply.text("text/html",
				"<html><body><h3>软件服务许可协议</h3><p>本软件仅供医生个人使用。</p></body></html>"));
		// NetUtils.getOutTime: {status,notice,data:[{day,mon,week,chuzhen}]}
		s.on("/Api/profile/outtime.json", r -> {
			uid(r);
			return Reply.json(obj("status", 1L, "notice", map("outtime").get("notice"), "data", map("outtime").get("days")));
		});
	}
}
