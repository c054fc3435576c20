package com.talrerel.osmose.core.model.utils;

import com.google.common.base.Joiner;
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Provides utilities to build the texts (reference and description) of a
 * configuration or of a modular accessory, together with the texts of the
 * related shades (main and foot shades).
 */
public final class StresslessTextsUtils {

	/**
	 * Text nature: description.
	 */
	public static final String DESCRIPTION = "desc";

	/**
	 * Text nature: reference.
	 */
	public static final String REFERENCE = "ref";

	/**
	 * Builds the string related to the foot colour.
	 */
	public static String buildFootColorString(final String footColorText, final boolean html) {
		return buildString(footColorText, null, "foot-color", html);
	}

	/**
	 * Builds the string related to the foot item.
	 */
	public static String buildFootString(final String footText, final boolean html) {
		return buildString(footText, null, "foot", html);
	}

	/**
	 * Builds the string related to the main colour of a furniture or item.
	 */
	public static String buildMainColorString(final String mainColorText, final boolean html) {
		return buildString(mainColorText, null, "main-color", html);
	}

	/**
	 * Builds the string related to the main item.
	 */
	public static String buildMainItemString(final String mainItemText, final boolean html) {
		return buildString(mainItemText, null, "main-item", html);
	}

	/**
	 * Builds the string related to the reference with PID.
	 */
	public static String buildPIDString(final String referenceText, final boolean html) {
		return buildString(referenceText, "PID: ", "pid", html);
	}

	/**
	 * Builds the text with an optional prefix, wrapped in a P tag with the
	 * given CSS class when HTML is wanted. Returns an empty string for an empty
	 * text.
	 */
	public static String buildString(final String text, final String prefix, final String cssClass, final boolean html) {
		final StringBuilder sb = new StringBuilder(20);
		// Null and empty texts produce "" so callers can append the result without checking, and
		// no empty P tag is emitted.
		if (text != null && !text.isEmpty()) {
			if (html) {
				// Without a CSS class the P tag gets an empty attribute string.
				sb.append(HtmlUtils.P_START.apply(cssClass == null ? "" : "class=\"" + cssClass + "\""));
			}
			if (prefix != null && !prefix.isEmpty()) {
				sb.append(prefix);
			}
			sb.append(text);
			if (html) {
				sb.append(HtmlUtils.P_END);
			}
		}
		return sb.toString();
	}

	/**
	 * Finds the first Accessory which location has the given level.
	 * 
	 * @param levelId the level to match.
	 * @return the first Accessory matching the level or null.
	 */
	public static Accessory firstAccessoryWithLevel(final Configuration configuration, final long levelId) {
		for (final Accessory a : configuration.accessories().values()) {
			// The accessories are scanned in the iteration order of the map's values, so "first"
			// depends on that order.
			if (a.relationship().location().level == levelId) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Finds the first foot accessory on the given parent, or in the whole
	 * configuration when no parent is given.
	 */
	public static Accessory firstFoot(final Configuration configuration, final Long parentId) {
		final Iterable<Accessory> accessories;
		if (parentId == null) {
			accessories = configuration.accessories().values();
		} else {
			accessories = configuration.accessoriesOnParent(parentId.longValue());
		}
		for (final Accessory a : accessories) {
			// Objects.equals tolerates a null classifier on an accessory.
			if (Objects.equals(a.classifier, "foot")) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Lazy initialization of the shade sorter.
	 */
	public static ShadeSorter shadeSorter() {
		// This lazy initialisation is unsynchronised, so concurrent first calls may each build a
		// sorter; because it holds no state, any of them gives the same ordering.
		if (StresslessTextsUtils.shadeSorter == null) {
			StresslessTextsUtils.shadeSorter = new ShadeSorter();
		}
		return StresslessTextsUtils.shadeSorter;
	}

	/**
	 * Returns the description of a non-modular furniture configuration.
	 * 
	 * @return the description of the configuration's furniture, or null.
	 */
	public static String stresslessDescription(final Configuration configuration) {
		return stresslessText(configuration, DESCRIPTION);
	}

	/**
	 * Returns the reference of a non-modular furniture configuration.
	 * 
	 * @return the reference of the configuration's furniture, or null.
	 */
	public static String stresslessReference(final Configuration configuration) {
		return stresslessText(configuration, REFERENCE);
	}

	/**
	 * Builds the text of a fixed (i.e not modular) furniture.
	 * <p>
	 * For a sofa, the text is made of the <strong>main item</strong> (the
	 * collection furniture, the level 1 accessory or the furniture itself),
	 * the <strong>main colours</strong>, the <strong>foot</strong> and the
	 * <strong>foot colours</strong>. For other furniture, it is made of the
	 * level 2 accessory and its colours.
	 * </p>
	 * 
	 * @return the textual description of things applied on a configuration's
	 *         furniture, or null.
	 */
	public static String stresslessText(final Configuration configuration, final String textWanted) {
		final Furniture furniture = configuration.furniture();
		if (furniture.isModular) {
			// Only fixed furniture is supported.
			return null;
		}
		// There are 2 types of text: full description and reference.
		final boolean html = DESCRIPTION.equals(textWanted);
		final boolean isDescription = DESCRIPTION.equals(textWanted);
		// In reference mode the joiner separator is "", so colour texts run together with no
		// separator.
		final String br = html ? HtmlUtils.NEWLINE : "";
		final Joiner joiner = Joiner.on(br);
		final String pidText;
		if (isDescription) {
			// The PID line recursively builds the reference text for the same configuration; that
			// call does not recurse again because isDescription is false there.
			pidText = buildPIDString(stresslessReference(configuration), html);
		} else {
			pidText = null;
		}
		// Only the SOFA classifier takes this branch; every other classifier uses the level 2
		// accessory.
		if (FurnitureClassifier.SOFA.equals(furniture.classifier)) {
			// For sofas, the text describes the frame ("main item") and the
			// first foot found in the configuration's accessories.
			final Accessory accessoryFoot = firstFoot(configuration, null);
			// Find the overridable zones of the foot. This info allows to
			// build the shades of the foot.
			final Collection<Long> footZoneIds = new ArrayList<>();
			if (accessoryFoot != null) {
				for (final Zone z : accessoryFoot.<Zone>overridableTargets(Modifiable.ModifiableType.SHADES)) {
					footZoneIds.add(z.id());
				}
			}
			// Use HashSets because shades can lead to many repetitions.
			final Set<String> itemColourTexts = new HashSet<>();
			final Set<String> footColourTexts = new HashSet<>();
			for (final Shade shade : configuration.shades().values()) {
				// Shades whose target is null or not overridable are skipped and shown nowhere.
				final Zone zone = shade.<Zone>parentTarget().get();
				if (zone == null || !zone.overridable()) {
					// Only overridable zones are shown.
					continue;
				}
				// Without a foot the list of zone ids stays empty, so every shade counts as a
				// frame colour.
				if (footZoneIds.contains(zone.id())) {
					// The target of the shade is a zone of the foot.
					footColourTexts.add(textOf(shade, textWanted));
				} else {
					// Else, the shade is applied on the frame.
					itemColourTexts.add(textOf(shade, textWanted));
				}
			}
			// Format the frame text first.
			final String itemText;
			if (configuration.hasCollection()) {
				// Look for the Furniture being the collection.
				itemText = textOf(configuration.furniture(true), textWanted);
			} else {
				// Else, use the level 1 accessory, or the furniture itself.
				final Accessory frame = firstAccessoryWithLevel(configuration, 1);
				// Fallback order: collection furniture, then the level 1 accessory, then the
				// configuration's own furniture.
				itemText = frame != null ? textOf(frame, textWanted) : textOf(furniture, textWanted);
			}
			// Then compose the text of the shades.
			final StringBuilder text = new StringBuilder(20);
			text.append(buildMainItemString(itemText, html));
			if (isDescription) {
				// Append the PID.
				text.append(pidText);
			}
			text.append(buildMainColorString(joiner.join(itemColourTexts), html));
			// The foot and its colours are omitted entirely when no foot accessory exists.
			if (accessoryFoot != null) {
				text.append(buildFootString(textOf(accessoryFoot, textWanted), html));
				text.append(buildFootColorString(joiner.join(footColourTexts), html));
			}
			return text.toString();
		} else {
			// For other furniture than sofas, the text is for the level 2
			// accessory.
			final Accessory baseAccessory = firstAccessoryWithLevel(configuration, 2);
			// With no level 2 accessory the method falls through and returns null.
			if (baseAccessory != null) {
				final List<Shade> baseShades = new ArrayList<>(configuration.shadesOnParent(baseAccessory.relationship().id()));
				// Only targets with overridable zones should be considered.
				for (final Iterator<Shade> ishade = baseShades.iterator(); ishade.hasNext();) {
					final Zone zone = ishade.next().<Zone>parentTarget().get();
					if (zone == null || !zone.overridable()) {
						// Remove the shades that are not applied or
						// overridden.
						ishade.remove();
					}
				}
				// Sort the shades.
				Collections.sort(baseShades, shadeSorter());
				// Find the unique shades on the base.
				final List<String> colourTexts = new ArrayList<>();
				for (final Shade shade : baseShades) {
					final String colourText = textOf(shade, textWanted);
					if (!colourTexts.contains(colourText)) {
						colourTexts.add(colourText);
					}
				}
				final StringBuilder text = new StringBuilder(20);
				text.append(buildMainItemString(textOf(baseAccessory, textWanted), html));
				if (isDescription) {
					// Append the PID.
					text.append(pidText);
				}
				text.append(buildMainColorString(joiner.join(colourTexts), html));
				return text.toString();
			}
		}
		return null;
	}

	/**
	 * Get the text of a furniture, given the desired text nature.
	 * 
	 * @param furniture the furniture to get the text of.
	 * @param textWanted desired text nature.
	 * @return the desired text nature of the furniture.
	 */
	public static String textOf(final Furniture furniture, final String textWanted) {
		// A missing furniture description becomes "", which buildString then drops.
		return DESCRIPTION.equals(textWanted) ? furniture.description().or("") : furniture.rawReference();
	}

	/**
	 * Returns the description of a modular (made of modules) furniture.
	 * 
	 * @return the description of the modular accessory, or null if the
	 *         accessory or the configuration's furniture is not modular.
	 */
	public static String stresslessDescription(final Accessory modularAccessory) {
		return stresslessText(modularAccessory, DESCRIPTION);
	}

	/**
	 * Returns the reference of a modular (made of modules) furniture.
	 *
	 * @return the reference of the modular accessory, or null if the accessory
	 *         or the configuration's furniture is not modular.
	 */
	public static String stresslessReference(final Accessory modularAccessory) {
		return stresslessText(modularAccessory, REFERENCE);
	}

	/**
	 * Builds the text of a modular (made of modules) furniture.
	 * <p>
	 * The text is made of the <strong>main item</strong>, its
	 * <strong>colours</strong>, the <strong>foot</strong>, the <strong>foot
	 * colours</strong> and the colours of the accessory overriding the foot
	 * zones.
	 * </p>
	 * 
	 * @param modularAccessory the modular Accessory of the furniture.
	 * @return the textual description of things applied on a modular
	 *         furniture, or null.
	 */
	public static String stresslessText(final Accessory modularAccessory, final String textWanted) {
		final Configuration configuration = modularAccessory.configuration();
		// Both the accessory and the configuration's furniture must be modular; otherwise null.
		if (!configuration.furniture().isModular || !modularAccessory.isModular) {
			// Use only on modular furniture.
			return null;
		}
		final long modularAccessoryId = modularAccessory.relationship().id();
		// Find the first foot found on the accessory.
		final BasePart foot = firstFoot(configuration, modularAccessoryId);
		// Find the overridable zones of the foot. This info allows to build the
		// shades of the foot.
		final Set<Long> footZoneIds = new HashSet<>();
		final List<Shade> footShades;
		if (foot != null) {
			// Gather the foot shades by the way.
			footShades = new ArrayList<>(configuration.shadesOnParent(foot.relationship().id()));
			for (final Iterator<Shade> ishade = footShades.iterator(); ishade.hasNext();) {
				final Shade shade = ishade.next();
				final Zone zone = shade.<Zone>parentTarget().get();
				if (zone == null || !zone.overridable()) {
					ishade.remove();
				} else {
					// The id of the foot zones are also stored.
					footZoneIds.add(zone.id());
				}
			}
		} else {
			footShades = new ArrayList<>();
		}
		// Find the shades of the accessory.
		final List<Shade> accessoryShades = new ArrayList<>(configuration.shadesOnParent(modularAccessoryId));
		final List<Shade> footOverrideShades = new ArrayList<>();
		for (final Iterator<Shade> ishade = accessoryShades.iterator(); ishade.hasNext();) {
			final Shade shade = ishade.next();
			final Zone zone = shade.<Zone>parentTarget().get();
			if (zone == null || !zone.overridable()) {
				// Only shades on overridable zones are shown.
				ishade.remove();
				continue;
			}
			// Isolate the shades applied on the foot zones.
			if (footZoneIds.contains(zone.id())) {
				footOverrideShades.add(shade);
				ishade.remove();
			}
		}
		// Sort the shades and then get their text.
		Collections.sort(accessoryShades, shadeSorter());
		Collections.sort(footShades, shadeSorter());
		Collections.sort(footOverrideShades, shadeSorter());
		final Collection<String> itemTexts = new ArrayList<>();
		final Collection<String> footTexts = new ArrayList<>();
		final Collection<String> footOverrideTexts = new ArrayList<>();
		for (final Shade shade : accessoryShades) {
			itemTexts.add(textOf(shade, textWanted));
		}
		for (final Shade shade : footShades) {
			footTexts.add(textOf(shade, textWanted));
		}
		for (final Shade shade : footOverrideShades) {
			footOverrideTexts.add(textOf(shade, textWanted));
		}
		// Then compose the text of the shades.
		final StringBuilder text = new StringBuilder(20);
		// There are 2 types of text: full description and reference.
		final boolean html = DESCRIPTION.equals(textWanted);
		final boolean isDescription = DESCRIPTION.equals(textWanted);
		text.append(buildMainItemString(textOf(modularAccessory, textWanted), html));
		if (isDescription) {
			text.append(buildPIDString(stresslessReference(modularAccessory), html));
		}
		final String br = html ? HtmlUtils.NEWLINE : "";
		final Joiner joiner = Joiner.on(br);
		text.append(buildMainColorString(joiner.join(itemTexts), html));
		if (foot != null) {
			text.append(buildFootString(textOf(foot, textWanted), html));
			text.append(buildFootColorString(joiner.join(footTexts), html));
			// The accessory's overrides of the foot zones are rendered with the main-colour CSS
			// class, after the foot colours.
			text.append(buildMainColorString(joiner.join(footOverrideTexts), html));
		}
		return text.toString();
	}

	/**
	 * Returns the text of a part, knowing if a description or a reference is
	 * wanted.
	 * 
	 * @param basePart the part to get the text of.
	 * @param textWanted the desired text nature (description or reference).
	 * @return the found text for the part.
	 */
	public static String textOf(final BasePart basePart, final String textWanted) {
		// Unlike the Furniture overload, a null description is returned as is; buildString then
		// treats it as empty.
		return DESCRIPTION.equals(textWanted) ? basePart.description() : basePart.rawReference();
	}

	/**
	 * Static singleton of the shades sorter.
	 */
	public static ShadeSorter shadeSorter;

	/**
	 * Sorts the configuration's Shade by target.
	 */
	public static class ShadeSorter implements Comparator<Shade> {

		/**
		 * Hidden constructor.
		 */
		private ShadeSorter() {
			super();
		}

		@Override
		public int compare(final Shade left, final Shade right) {
			// The primary order is the target zone, with nulls handled by compareNullSafe; ties
			// fall back to comparing the shades themselves.
			int result = CommonUtils.compareNullSafe(left.parentTarget().get(), right.parentTarget().get());
			if (result == 0) {
				result = CommonUtils.compareNullSafe(left, right);
			}
			return result;
		}
	}
}
