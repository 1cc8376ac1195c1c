package com.zalvoria.libsv1.list.pinyin;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Loader for contact-style lists: the rows fetchOriginalData returns are sorted by the pinyin of
 * one field and a section row goes before each initial ("A".."Z", then "#" for the rest), flagged
 * with getSectionKey() and holding the letter in "sort_letter". The rows are sorted in the result
 * itself. The sorted list is one whole list, so only page 1 is fetched.
 */
public abstract class PinYinSortDataLoader extends DataLoader {
	private static final String SECTION_KEY = "is_letter_section";
	private static final String LETTER_KEY = "sort_letter";

	private final String mSortField;

	public PinYinSortDataLoader(String sortField) {
		mSortField = sortField;
	}

	public abstract DataResult fetchOriginalData(DataAdapter adapter, int pageAt, int pageSize);

	public String getSectionKey() {
		return SECTION_KEY;
	}

	@Override
	public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
		if (pageAt > 1) {
			return new DataResult();
		}
		DataResult result = fetchOriginalData(adapter, pageAt, pageSize);
		if (result == null || result.hasError) {
			return result;
		}
		final ArrayList<DataItem> items = new ArrayList<DataItem>();
		final ArrayList<String> keys = new ArrayList<String>();
		for (int i = 0; i < result.getItemsCount(); i++) {
			DataItem item = result.getItem(i);
			if (item.getBool(SECTION_KEY)) {
				continue;
			}
			items.add(item);
			keys.add(toPinYin(item.getString(mSortField)));
		}
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				String keyA = keys.get(a);
				String keyB = keys.get(b);
				int byLetter = letterOrder(letterOf(keyA)) - letterOrder(letterOf(keyB));
				return byLetter != 0 ? byLetter : keyA.compareTo(keyB);
			}
		});
		for (int i = result.getItemsCount() - 1; i >= 0; i--) {
			result.removeByIndex(i);
		}
		String lastLetter = null;
		for (Integer index : order) {
			String letter = letterOf(keys.get(index));
			if (!letter.equals(lastLetter)) {
				DataItem section = new DataItem();
				section.setBool(SECTION_KEY, true);
				section.setString(LETTER_KEY, letter);
				result.addItem(section);
				lastLetter = letter;
			}
			result.addItem(items.get(index));
		}
		return result;
	}

	/**
	 * Hanzi become their (first) pinyin reading without tone, letters become lower case, the rest
	 * stays as it is.
	 */
	static String toPinYin(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = c < 0x80 ? null : PinyinHelper.toHanyuPinyinStringArray(c);
			if (readings != null && readings.length > 0) {
				for (char r : readings[0].toCharArray()) {
					if (r >= 'a' && r <= 'z') {
						sb.append(r);
					}
				}
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	static String letterOf(String pinyin) {
		char c = pinyin.length() > 0 ? pinyin.charAt(0) : '#';
		return c >= 'a' && c <= 'z' ? String.valueOf(c).toUpperCase(Locale.US) : "#";
	}

	private static int letterOrder(String letter) {
		return "#".equals(letter) ? 26 : letter.charAt(0) - 'A';
	}
}
