/*
 * Part of the replacement of the app's own web server: the in-memory store, seeded from seed.json beside
 * this file. Tables are lists of JSON records; pictures are kept by path; issued verification codes are
 * kept per account, where a run or test can read them (they stand in for the mail or SMS that would
 * carry them).
 */
package ehui.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	private final Map<String, String> pictureColors = new HashMap<>();
	/** Verification codes issued per account (mobile number or e-mail). */
	public final Map<String, String> codes = new HashMap<>();
	private int lastCode = 100000;

	static Store seeded() throws Exception {
		Store store = new Store();
		store.load("seed.json");
		return store;
	}

	/**
	 * Adds the tables of a seed file beside this class: each key is a table of records, except "pictures",
	 * which maps picture paths to the colour of their plain seeded picture.
	 */
	public synchronized void load(String resource) throws Exception {
		String text;
		try (InputStream in = Store.class.getResourceAsStream(resource)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONObject seed = new JSONObject(text);
		for (Iterator<String> keys = seed.keys(); keys.hasNext();) {
			String name = keys.next();
			if (name.equals("pictures")) {
				JSONObject colors = seed.getJSONObject(name);
				for (Iterator<String> paths = colors.keys(); paths.hasNext();) {
					String path = paths.next();
					pictureColors.put(path, colors.getString(path));
				}
				continue;
			}
			JSONArray rows = seed.getJSONArray(name);
			List<JSONObject> table = table(name);
			for (int i = 0; i < rows.length(); i++) {
				table.add(rows.getJSONObject(i));
			}
		}
	}

	public synchronized List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first record of the table whose field equals the value (compared as text), or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(field, null))) {
				return row;
			}
		}
		return null;
	}

	/** The records of the table whose field equals the value (compared as text). */
	public synchronized List<JSONObject> select(String table, String field, Object value) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(field, null))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** One more than the largest numeric id of the table. */
	public synchronized int nextId(String table) {
		int max = 0;
		for (JSONObject row : table(table)) {
			max = Math.max(max, row.optInt("id", 0));
		}
		return max + 1;
	}

	/** Issues a new verification code for the account and keeps it. */
	public synchronized String issueCode(String account) {
		String code = String.valueOf(++lastCode);
		codes.put(account, code);
		return code;
	}

	public synchronized void putPicture(String path, byte[] data) {
		pictures.put(path, data);
	}

	/** The picture kept under the path; a seeded path gets a plain picture of its seeded colour. */
	public synchronized byte[] picture(String path) throws IOException {
		byte[] data = pictures.get(path);
		if (data == null && pictureColors.containsKey(path)) {
			BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(Color.decode(pictureColors.get(path)));
			g.fillRect(0, 0, 60, 60);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			data = out.toByteArray();
			pictures.put(path, data);
		}
		return data;
	}

	/** One page of rows: page numbers start at 1. */
	public static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
	}
}
