// Stands in for the app's own backend web server: decodes the app's requests (the encrypted form field
// `data`, plain form fields, multipart file parts), hands them to the operations of Backend, and serves
// uploaded files (/files/<name>) and seeded static files (/static/<path> from data/static/ on the class path).
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.elnevex.hxj.config.ActionConfigs;

import fi.iki.elonen.NanoHTTPD;

class HttpServer extends NanoHTTPD {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final AtomicInteger SEQ = new AtomicInteger();

	HttpServer(int port) {
		super("localhost", port);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (Method.GET.equals(session.getMethod()) || Method.HEAD.equals(session.getMethod())) {
				if (uri.startsWith("/files/")) {
					return uploadedFile(uri.substring("/files/".length()));
				}
				if (uri.startsWith("/static/")) {
					return staticFile(uri.substring("/static/".length()));
				}
				return notFound();
			}
			if (!Method.POST.equals(session.getMethod())) {
				return notFound();
			}
			Map<String, String> tmp = new HashMap<String, String>();
			session.parseBody(tmp);
			Map<String, String> fields = new HashMap<String, String>(session.getParms());

			// uploads: copied out of NanoHTTPD's temp files, which go when the request ends
			Map<String, File> files = new TreeMap<String, File>();
			for (Map.Entry<String, String> e : tmp.entrySet()) {
				if ("postData".equals(e.getKey())) {
					continue;
				}
				String original = fields.get(e.getKey());
				if (original == null) {
					// a text part with its own Content-Type (loopj sends text/plain; charset=UTF-8):
					// NanoHTTPD keeps it as a file without a file name; it is a plain field
					fields.put(e.getKey(), new String(Files.readAllBytes(new File(e.getValue()).toPath()), UTF8));
					continue;
				}
				File saved = new File(Backend.filesDir(), SEQ.incrementAndGet() + "_"
						+ safeName(original.length() > 0 ? original : e.getKey()));
				Files.copy(new File(e.getValue()).toPath(), saved.toPath());
				files.put(e.getKey(), saved);
			}

			// plain fields first, then the decrypted `data` on top
			JSONObject params = new JSONObject();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (!"data".equals(e.getKey()) && !files.containsKey(e.getKey())) {
					params.put(e.getKey(), e.getValue());
				}
			}
			String data = fields.get("data");
			if (data != null && data.length() > 0) {
				JSONObject decrypted;
				try {
					decrypted = new JSONObject(decrypt(data));
				} catch (Exception e) {
					return json(Req.fail("请求数据无法解密"));
				}
				for (java.util.Iterator<String> it = decrypted.keys(); it.hasNext();) {
					String key = it.next();
					params.put(key, decrypted.get(key));
				}
			}

			Req req = new Req(params, files);
			String type = params.optString("operateType");
			Backend.Op op = Backend.handler(type);
			JSONObject answer;
			if (op == null) {
				answer = Req.fail("未知的操作类型：" + type);
			} else {
				try {
					answer = op.run(req);
				} catch (Exception e) {
					e.printStackTrace();
					answer = Req.fail("服务器错误：" + e);
				}
			}
			System.out.println("[backend] " + uri + " " + type + " -> code " + answer.optInt("code"));
			return json(answer);
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	/** Base64 -> AES/ECB/PKCS5Padding with ActionConfigs.DATA_KEY -> UTF-8 text. */
	static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ActionConfigs.DATA_KEY.getBytes(UTF8), "AES"));
		byte[] raw = java.util.Base64.getMimeDecoder().decode(data.replace(' ', '+'));
		return new String(cipher.doFinal(raw), UTF8);
	}

	/** JSON answer, non-ASCII written as \\uXXXX so that any client charset reads it alike. */
	private static Response json(JSONObject answer) {
		String text = answer.toString();
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		byte[] bytes = sb.toString().getBytes(UTF8);
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8",
				new ByteArrayInputStream(bytes), bytes.length);
	}

	private Response uploadedFile(String name) throws Exception {
		if (name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			return notFound();
		}
		File f = new File(Backend.filesDir(), name);
		if (!f.isFile()) {
			return notFound();
		}
		return newFixedLengthResponse(Response.Status.OK, mime(name), new FileInputStream(f), f.length());
	}

	private Response staticFile(String path) throws Exception {
		if (path.contains("..") || path.length() == 0) {
			return notFound();
		}
		InputStream in = HttpServer.class.getClassLoader().getResourceAsStream("data/static/" + path);
		if (in == null) {
			return notFound();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] bytes = out.toByteArray();
		return newFixedLengthResponse(Response.Status.OK, mime(path), new ByteArrayInputStream(bytes), bytes.length);
	}

	private static String mime(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (lower.endsWith(".amr")) {
			return "audio/amr";
		}
		String mime = getMimeTypeForFile(lower);
		return mime.startsWith("text/") ? mime + "; charset=utf-8" : mime;
	}

	private static Response notFound() {
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
	}

	private static String safeName(String name) {
		String s = name.replaceAll("[^A-Za-z0-9._-]", "_");
		return s.startsWith(".") ? "_" + s : s;
	}
}
