/*
 * Collects lines of text by section and page, along with display flags. The constructor gives
 * every Section an empty page map, so the add methods can fetch their section map without a null
 * check. Each add method appends one line to the list for the given page and creates that list the
 * first time the page is used.
 */
package app.render.overlay;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class TextSections {

	public enum Section {
		TITLE, SUBTITLE, DESCRIPTION, DETAILS
	}

	/**
	 * Keyed first by Section and then by page number, and each page keeps its lines in insertion
	 * order.
	 */
	public final Map<Section, Map<Integer,ArrayList<String>>> sections = new EnumMap<Section, Map<Integer,ArrayList<String>>>(Section.class);
	public boolean changed;
	public boolean visible;
	/**
	 * Whether {@link #title} is shown over the screenshot.
	 */
	public boolean hasTitle;
	public String title;
	public TextSections() {
		sections.put(Section.TITLE, new HashMap<Integer,ArrayList<String>>());
		sections.put(Section.SUBTITLE, new HashMap<Integer,ArrayList<String>>());
		sections.put(Section.DESCRIPTION, new HashMap<Integer,ArrayList<String>>());
		sections.put(Section.DETAILS, new HashMap<Integer,ArrayList<String>>());
		// Starts visible, while changed and hasTitle keep their default of false.
		visible = true;
	}

	public void addTitle(int pageNum, String line) {
		Map<Integer,ArrayList<String>> title = sections.get(Section.TITLE);
		ArrayList<String> lines = title.get(pageNum);
		// The first line for a page creates its list, and the put below stores it. Putting back an
		// existing list, or the same section map, changes nothing.
		if (lines == null) lines = new ArrayList<String>();
		lines.add(line);
		title.put(pageNum, lines);
		sections.put(Section.TITLE, title);
	}

	public void addDescription(int pageNum, String line) {
		Map<Integer,ArrayList<String>> desc = sections.get(Section.DESCRIPTION);
		ArrayList<String> lines = desc.get(pageNum);
		if (lines == null) lines = new ArrayList<String>();
		lines.add(line);
		desc.put(pageNum, lines);
		sections.put(Section.DESCRIPTION, desc);
	}

	public void addDetails(int pageNum, String line) {
		Map<Integer,ArrayList<String>> details = sections.get(Section.DETAILS);
		ArrayList<String> lines = details.get(pageNum);
		if (lines == null) lines = new ArrayList<String>();
		lines.add(line);
		details.put(pageNum, lines);
		sections.put(Section.DETAILS, details);
	}

}
