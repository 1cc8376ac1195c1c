package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's memory: records per table (each a map of fields with a unique "id" across
 * all tables), the dictionaries, and the stored files. Callers hold the Api lock.
 */
public final class Db {

	final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> byId = new HashMap<>();
	final Map<String, String> tableOf = new HashMap<>();
	/** dict type (as the app posts it) -> its items {id, value[, list]} */
	final Map<String, List<Map<String, Object>>> dicts = new LinkedHashMap<>();
	final Map<String, Blob> files = new HashMap<>();
	private long seq = 1000;

	static final class Blob {
		final String type;
		final byte[] bytes;

		Blob(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	/** The rows of a table, oldest first (a live list). */
	public synchronized List<Map<String, Object>> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public synchronized Map<String, Object> get(String id) {
		return id == null ? null : byId.get(id);
	}

	synchronized Map<String, Object> get(String table, String id) {
		Map<String, Object> r = get(id);
		return r != null && table.equals(tableOf.get(id)) ? r : null;
	}

	synchronized Map<String, Object> insert(String table, Map<String, Object> rec) {
		Object id = rec.get("id");
		if (id == null || id.toString().isEmpty()) {
			rec.put("id", nextId());
		} else {
			rec.put("id", id.toString());
			try {
				seq = Math.max(seq, Long.parseLong(id.toString()));
			} catch (NumberFormatException ignored) {
				// a seed id that is not a number
			}
		}
		String key = rec.get("id").toString();
		rows(table).add(rec);
		byId.put(key, rec);
		tableOf.put(key, table);
		return rec;
	}

	synchronized boolean remove(String id) {
		Map<String, Object> r = byId.remove(id);
		if (r == null) {
			return false;
		}
		rows(tableOf.remove(id)).remove(r);
		return true;
	}

	/** Rows whose field k equals v (as text). */
	synchronized List<Map<String, Object>> where(String table, String k, String v) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : rows(table)) {
			if (v.equals(Api.str(r.get(k)))) {
				out.add(r);
			}
		}
		return out;
	}

	synchronized Map<String, Object> first(String table, String k, String v) {
		List<Map<String, Object>> l = where(table, k, v);
		return l.isEmpty() ? null : l.get(0);
	}

	synchronized Blob file(String name) {
		return files.get(name);
	}

	synchronized String putFile(String ext, String type, byte[] bytes) {
		String name = "f" + nextId() + ext;
		files.put(name, new Blob(type, bytes));
		return name;
	}
}
