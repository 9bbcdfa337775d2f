package stubserver;

import static stubserver.StubServer.map;
import static stubserver.StubServer.obj;

import java.security.MessageDigest;
import java.util.Base64;

import stubserver.StubServer.Reply;

/**
 * Stands in for the media store (Qiniu and the CDN hosts): the upload token (Up2QiNiu), the upload
 * (the Qiniu IO replacement posts multipart token, key, file to http://media.example/) and
 * GET /<key> on every media host, query strings ignored.
 */
public class MediaRoutes implements StubServer.Routes {

	@Override
	public void add(StubServer s) {
		s.on("/Qiniu/phpsdk/uploadtoken.php", r -> {
			String key = r.need("key");
			String token = "stub-token-" + Integer.toHexString(key.hashCode()) + "-" + map("tokens").size();
			map("tokens").put(key, token);
			return Reply.text("text/plain", token);
		});
		s.on("/", r -> {
			if (!"POST".equals(r.method)) {
				return Reply.notFound();
			}
			String key = r.params.get("key");
			byte[] file = r.files.get("file");
			if (key == null || file == null) {
				return Reply.json(400, obj("error", "key and file required"));
			}
			if (r.params.get("token") == null || !r.params.get("token").equals(map("tokens").get(key))) {
				return Reply.json(401, obj("error", "bad token"));
			}
			map("media").put(key, file);
			String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
			return Reply.json(obj("key", key, "hash", hash));
		});
		s.on("/*", r -> {
			String key = r.path.substring(1);
			byte[] file = (byte[]) map("media").get(key);
			return file == null ? Reply.notFound() : new Reply(200, type(key), file);
		});
	}

	private static String type(String key) {
		String k = key.toLowerCase();
		return k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
				: k.endsWith(".amr") ? "audio/amr" : k.endsWith(".mp3") ? "audio/mpeg" : k.endsWith(".wav") ? "audio/wav"
				: k.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}
}
