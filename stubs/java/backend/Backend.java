// Stands in for the app's own backend server (the HTTP API at ActionConfigs.BASE_URL), which can't be had.
// One static start() runs it in this JVM; answers are computed by the registered operations from Store.
package backend;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.elnevex.hxj.config.ActionConfigs;

public final class Backend {

	/** One operation: computes the answer to one operateType. */
	public interface Op {
		JSONObject run(Req req) throws Exception;
	}

	// name of the thread that holds the running servers (seen JVM-wide, whatever class loader started them)
	private static final String HOLDER = "hxj-backend-holder";

	private static final Map<String, Op> OPS = new ConcurrentHashMap<String, Op>();
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
	private static boolean started;
	private static File filesDir;
	private static HttpServer http;

	private Backend() {
	}

	/** Starts the servers once per JVM (later calls do nothing). */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			// Robolectric may load these classes again in another sandbox; the servers of the
			// previous copy are stopped so that the port and the state belong to this one.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (HOLDER.equals(t.getName())) {
					t.interrupt();
					t.join(5000);
				}
			}
			filesDir = Files.createTempDirectory("hxj-backend-files").toFile();

			// 各部分的接口（每部分一行）
			UserOps.register();
			VersionOps.register();
			ChatOps.register();
			ServiceOps.register();
			FitmentOps.register();
			MyOps.register();
			HomeOps.register();
			AccountOps.register();

			http = new HttpServer(URI.create(ActionConfigs.BASE_URL).getPort());
			http.start(HttpServer.SOCKET_READ_TIMEOUT, true);

			// 聊天服务器
			ChatServer.start();

			Thread holder = new Thread(new Runnable() {
				@Override
				public void run() {
					Object lock = new Object();
					try {
						synchronized (lock) {
							while (true) {
								lock.wait();
							}
						}
					} catch (InterruptedException e) {
						stopAll();
					}
				}
			}, HOLDER);
			holder.setDaemon(true);
			holder.start();
			started = true;
			System.out.println("[backend] http on " + ActionConfigs.BASE_URL + ", files in " + filesDir);
		} catch (Exception e) {
			throw new RuntimeException("backend start failed", e);
		}
	}

	private static synchronized void stopAll() {
		if (http != null) {
			http.stop();
			http = null;
		}
		ChatServer.stop();
		started = false;
	}

	/** Registers the handler of one operateType. */
	public static void op(String operateType, Op handler) {
		OPS.put(operateType, handler);
	}

	static Op handler(String operateType) {
		return operateType == null ? null : OPS.get(operateType);
	}

	/** Absolute URL of a path under the base ("files/a.png" -> http://localhost:18080/files/a.png). */
	public static String url(String path) {
		if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return ActionConfigs.BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** The folder of uploaded files, served at /files/. */
	static File filesDir() {
		return filesDir;
	}

	/** Makes a new token for a user id. */
	public static String newToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, userId);
		return token;
	}

	/** The user id of a token, or null. */
	public static String userIdOf(String token) {
		return token == null ? null : TOKENS.get(token);
	}

	/** Forgets a token (logout). */
	public static void dropToken(String token) {
		if (token != null) {
			TOKENS.remove(token);
		}
	}
}
