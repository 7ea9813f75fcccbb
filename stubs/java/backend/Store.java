// Stands in for the database of the app's own backend: named tables (JSON arrays of row objects),
// each loaded on first use from the class path resource data/<table>.json (stubs/data/<table>.json),
// then changed in memory by the operations. "${BASE}" in a seed file becomes ActionConfigs.BASE_URL.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elnevex.hxj.config.ActionConfigs;

public final class Store {

	private static final Map<String, JSONArray> TABLES = new HashMap<String, JSONArray>();

	private Store() {
	}

	/** The live rows of a table (empty when it has no seed file). */
	public static synchronized JSONArray table(String name) {
		JSONArray rows = TABLES.get(name);
		if (rows == null) {
			rows = load(name);
			TABLES.put(name, rows);
		}
		return rows;
	}

	/** The first row whose field equals value (compared as text), or null. */
	public static synchronized JSONObject find(String table, String field, Object value) {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && same(row.opt(field), value)) {
				return row;
			}
		}
		return null;
	}

	/** All rows whose field equals value (compared as text), in table order. */
	public static synchronized JSONArray filter(String table, String field, Object value) {
		JSONArray rows = table(table);
		JSONArray found = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && same(row.opt(field), value)) {
				found.put(row);
			}
		}
		return found;
	}

	/** Appends row with a new "id" (one more than the largest numeric id, as text); returns it. */
	public static synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
		JSONArray rows = table(table);
		long max = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.optJSONObject(i);
			try {
				max = Math.max(max, Long.parseLong(r.optString("id", "0")));
			} catch (NumberFormatException e) {
				// ids that aren't numbers don't count
			}
		}
		row.put("id", String.valueOf(max + 1));
		rows.put(row);
		return row;
	}

	/** Puts every key of changes into the row with that id; returns the row, or null when there is none. */
	public static synchronized JSONObject update(String table, Object id, JSONObject changes) throws JSONException {
		JSONObject row = find(table, "id", id);
		if (row != null) {
			for (Iterator<String> it = changes.keys(); it.hasNext();) {
				String key = it.next();
				row.put(key, changes.get(key));
			}
		}
		return row;
	}

	/** Drops every change: tables load again from their seed files on next use. */
	public static synchronized void reset() {
		TABLES.clear();
	}

	private static boolean same(Object stored, Object value) {
		return stored != null && value != null && stored != JSONObject.NULL
				&& String.valueOf(stored).equals(String.valueOf(value));
	}

	private static JSONArray load(String name) {
		InputStream in = Store.class.getClassLoader().getResourceAsStream("data/" + name + ".json");
		if (in == null) {
			return new JSONArray();
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8").replace("${BASE}", ActionConfigs.BASE_URL);
			return new JSONArray(text);
		} catch (Exception e) {
			throw new RuntimeException("bad seed data/" + name + ".json", e);
		}
	}
}
