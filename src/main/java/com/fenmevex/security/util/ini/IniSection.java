/*
 * Keeps one section's name and raw text and edits that text line by line. Entries are parsed
 * lazily on the first lookup, and each append or update rebuilds the content, re-splits lines and
 * reparses entries so entry indexes stay aligned with lines. Key lookups ignore case and return
 * the first match. The IniParser is built once from the constructor's text and is not refreshed by
 * edits, so getKeys and getRawValue reflect that text.
 */
package com.fenmevex.security.util.ini;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a section within an INI file
 */
class IniSection {

	private final String commentPrefix = "#";
	private final String keyValueSeparator = "=";
	private final String space = " ";
	private final String sectionOpen = "[";
	private final String sectionClose = "]";
	private String name;
	private String content;
	private String lines[];
	protected IniParser parser;

	
	private List entries;

	public IniSection(String name, String content) {
		this.name = name;
		this.content = content;
		parser = new IniParser(content);
	}

	public ArrayList getKeys() {
		return parser.getAssignments();
	}

	public String getName() {
		return name;
	}

	private void parseEntries() {
		lines = content.split("\r\n");
		// Entries are only ever added here; callers clear the list before reparsing so no entry is
		// duplicated.
		if (entries == null) {
			entries = new ArrayList();
		}
		for (int i = 0; i < lines.length; i++) {
			parseLine(lines[i], i);
		}
	}

	
	public String getContent() {
		return this.content;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(sectionOpen + name + sectionClose 
				+ "\r\n" + content);
		return sb.toString();
	}

	/**
	 * Inserts after the last non-comment line; if every line is a comment, inserts after the
	 * last line.
	 */
	private void appendEntry(String key, String value, String comment) {
		StringBuffer sb = new StringBuffer();

		// Needs lines and entries already set, which the findEntry call in setValue ensures. For
		// ["a = 1", "#note"] lastIndex is 0, so the new pair goes between those two lines.
		int lastIndex = lines.length - 1;
		for (int i = lines.length - 1; i >= 0; i--) {
			if (!lines[i].trim().startsWith(commentPrefix)) {
				lastIndex = i;
				break;
			}
		}
		if (lastIndex != -1) {
			for (int i = 0; i < lines.length; i++) {
				sb.append(lines[i] + "\r\n");
				if (i == lastIndex) {
					sb.append(commentPrefix + comment + "\r\n");
					sb.append(key + " " + keyValueSeparator + " " + value + "\r\n");
				}
			}
		} else {
			// Blank-only content (e.g. "\r\n") splits into no lines; the entry becomes the content.
			sb.append(commentPrefix + comment + "\r\n");
			sb.append(key + " " + keyValueSeparator + " " + value + "\r\n");
		}
		content = sb.toString();
		lines = content.split("\r\n");
		entries.clear();
		parseEntries();
	}

	public String getValue(String key, String _default) {
		if (entries == null) {
			parseEntries();
		}
		IniEntry entry = findEntry(key);
		if (entry != null) {
			return entry.getValue();
		}
		return _default;
	}
	
	protected IniEntry findEntry(String key) {
		if (entries == null) {
			parseEntries();
		}
		for (int i = 0; i < entries.size(); i++) {
			IniEntry entry = (IniEntry) entries.get(i);
			// A null key throws NullPointerException.
			if (key.equalsIgnoreCase(entry.getKey())) {
				return entry;
			}
		}
		return null;
	}

	public void setValue(String key, String value, String comment) {
		IniEntry entry = findEntry(key);
		if (entry == null) {
			// A null value for an absent key is a no-op.
			if (value == null) {
				return;
			}
			appendEntry(key, value, comment);
		} else {
			updateEntry(entry, key, value, comment);
		}
	}

	// 获取值
	public String getRawValue(String key) {
		return parser.getValue(key);
	}
	
	
	private void updateEntry(IniEntry entry, String key, String value,
			String comment) {
		int index = entry.getIndex();
		// Comment lines directly above are blanked when a new comment replaces them or the entry
		// is deleted; rebuildContent then drops them.
		boolean needCleanUpCommnts = (comment != null) || (value == null);
		if (needCleanUpCommnts) {
			clearCommentsBefore(index);
		}

		content = rebuildContent(index, key, value, comment);
		lines = content.split("\r\n");
		// 重新解析前丢弃旧的条目
		entries.clear();
		parseEntries();
	}

	private void clearCommentsBefore(int index) {
		for (int i = index - 1; i >= 0; i--) {
			if (lines[i].trim().startsWith(commentPrefix)) {
				lines[i] = "";
			} else {
				break;
			}
		}
	}

	private String rebuildContent(int index, String key, String value,
			String comment) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			if (i == index) {
				// A null value writes nothing at the index, deleting the line.
				if (value != null) {
					if (comment != null) {
						sb.append(commentPrefix + comment + "\r\n");
					}
					sb.append(key + " " + keyValueSeparator + " " + value + "\r\n");
				}
				continue;
			}
			// Every blank line in the section is dropped, not only the cleared comments.
			if (lines[i].trim().length() == 0) {
				continue;
			}
			sb.append(lines[i] + "\r\n");
		}
		return sb.toString();
	}

	private void parseLine(String line, int index) {
		line = line.trim();
		if (line.length() == 0) {
			return;
		}
		// Comment lines and lines without "=" add no entry but still count toward the index of
		// later lines, matching positions in lines used by rebuildContent.
		if (line.indexOf(commentPrefix) == 0) {
			return;
		}
		// Splits at the first "=" only, so a value may itself contain "=".
		String[] split = line.split(keyValueSeparator, 2);
		if (split.length > 1) {
			String key = split[0].trim();
			String value = split[1].trim();
			IniEntry entry = new IniEntry(key, value,index);
			entries.add(entry);
		}
	}

}
