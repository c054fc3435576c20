package com.talrerel.osmose.core.model.utils;

import common.text.build.concat.Strings2;
import app.function.BiFunction;
import app.function.Function2;

/**
 * Provides HTML helpers.
 */
public final class HtmlUtils {

	/**
	 * Generic DIV balise.
	 * 
	 * @param attributes attributes of the "DIV" tag.
	 */
	public static final Function2<String, String> DIV_START;

	/**
	 * Div end.
	 */
	public static final String DIV_END = "</div>";

	/**
	 * Span start.
	 */
	public static final String SPAN_START = "<span>";

	/**
	 * Span end.
	 */
	public static final String SPAN_END = "</span>";

	/**
	 * H2 start.
	 */
	public static final String H2_START = "<h2>";

	/**
	 * H3 start.
	 */
	public static final String H3_START = "<h3>";

	/**
	 * H2 end.
	 */
	public static final String H2_END = "</h2>";

	/**
	 * H3 end.
	 */
	public static final String H3_END = "</h3>";

	/**
	 * P start.
	 * 
	 * @param attributes attributes of the P tag.
	 */
	public static final Function2<String, String> P_START;

	/**
	 * P end.
	 */
	public static final String P_END = "</p>";

	/**
	 * Newline.
	 */
	public static final String NEWLINE = "<br/>";

	/**
	 * Generate an <img> tag for the {@code source} with the {@code attributes}.
	 * Attributes should only contain the property="value" pairs.
	 */
	public static final BiFunction<String, String, String> IMG;

	static {
		// The attributes are inserted as given, with no escaping; an empty string yields "<div >",
		// which browsers still accept.
		DIV_START = attributes -> Strings2.concat("<div ", attributes, ">");
		// Same rule as the DIV: buildString passes an empty string when no CSS class is set,
		// giving "<p >".
		P_START = attributes -> Strings2.concat("<p ", attributes, ">");
		// Source and attributes are concatenated verbatim, so a quote inside the source would end
		// the src value early.
		IMG = (source, attributes) -> "<img src=\"" + source + "\" " + attributes + "/>";
	}
}
