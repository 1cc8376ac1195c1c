package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Loads stubs/server/seed.json: "dicts" (type -> items) and "tables" (table -> records), plus the
 * files in stubs/server/files, served under /files/.
 */
final class Seed {

	private static final String REL = "stubs/server/seed.json";

	/** -Dstandin.seed, else stubs/server/seed.json in the working folder or a folder above it or above the classes. */
	static File defaultFile() {
		String prop = System.getProperty("standin.seed");
		if (prop != null && !prop.isEmpty()) {
			return new File(prop);
		}
		File found = lookUp(new File("").getAbsoluteFile());
		if (found == null) {
			try {
				found = lookUp(new File(Seed.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
			} catch (Exception ignored) {
				// no code source: fall through
			}
		}
		return found != null ? found : new File(REL);
	}

	private static File lookUp(File dir) {
		for (File d = dir; d != null; d = d.getParentFile()) {
			File f = new File(d, REL);
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Db load(File seed) throws IOException {
		Db db = new Db();
		Map<String, Object> root = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		Map<String, Object> dicts = (Map<String, Object>) root.get("dicts");
		for (Map.Entry<String, Object> e : dicts.entrySet()) {
			db.dicts.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
		}
		Map<String, Object> tables = (Map<String, Object>) root.get("tables");
		for (Map.Entry<String, Object> e : tables.entrySet()) {
			for (Object rec : (List<Object>) e.getValue()) {
				db.insert(e.getKey(), (Map<String, Object>) rec);
			}
		}
		File dir = new File(seed.getAbsoluteFile().getParentFile(), "files");
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				String type = f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
				db.files.put(f.getName(), new Db.Blob(type, Files.readAllBytes(f.toPath())));
			}
		}
		return db;
	}
}
