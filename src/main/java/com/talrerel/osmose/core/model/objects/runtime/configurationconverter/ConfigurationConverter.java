/*
 * Builds and parses text ids that describe a configuration: the product reference, a style code
 * and one text per placed accessory or shade, joined by "||". The writing side runs
 * configurationId → partInfoToText → refToUse/buildPartConfigurationId → buildConfigurationId. The
 * reading side runs readConfigurationId → readPartsWithRetry → textToPartInfo → readPartToDisplay
 * → addPartToDisplay. Which references are written and matched depends on the style: internal ids,
 * or matching references (config choices and config targets), with or without the chain of parent
 * accessory locations. Instance methods need the held configuration to have a furniture and its
 * parts; the static readers get the configuration to fill from a ConfigurationCreator.
 */
package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

import static com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType.ACCESSORIES;
import static com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType.SHADES;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.exceptions.InvalidConfigurationIdException;
import com.talrerel.osmose.core.model.exceptions.PartNotFoundException;
import com.talrerel.osmose.core.model.exceptions.TargetNotFoundException;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;
import com.talrerel.osmose.core.model.utils.parts.PartsUtils;

import app.util.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generates and reads "configuration id"s.
 *
 * <p>A configuration id is made of the product reference, the style code and
 * the texts of the parts, separated by "||". Each part text is made of fields
 * separated by "|".
 */
public final class ConfigurationConverter implements Serializable {
    /**
     * Generate a configuration id for the given configuration with the
     * requested style
     */
    public final String configurationId(final ConfigurationIdStyle style) {
        // Building the id needs the furniture's internal reference, so a configuration without
        // furniture is rejected before any part is converted.
        if (!configuration.hasFurniture()) {
            throw new IllegalStateException("Cannot generate a configuration id without a furniture.");
        }
        // Part texts are written without their own style prefix, because the style code appears
        // once, right after the product reference.
        final List<String> texts = new ArrayList<String>();
        // accessories first, then shades
        for (final Map.Entry<PartInstance, Accessory> entry : configuration.accessories().entrySet()) {
            // Parts appear in the order the accessories and shades maps iterate. The reader
            // re-sorts them by separator count, so this order is not relied on when reading.
            texts.add(partInfoToText(PartToConvert.fromPart(entry.getKey(), entry.getValue()), style, false));
        }
        for (final Map.Entry<PartInstance, Shade> entry : configuration.shades().entrySet()) {
            texts.add(partInfoToText(PartToConvert.fromPart(entry.getKey(), entry.getValue()), style, false));
        }

        // For example, reference "REF", style CLASSIC and one part text "A|L1|T|P" give
        // "REF||C||A|L1|T|P".
        return buildConfigurationId(configuration.furniture().internalReference(), style, texts);
    }

    /**
     * Converts a part information to a text.
     */
    public final String partInstanceToRawLocation(
            final ModifiableType type,
            final PartInstance instance) {
        // The text uses the CLASSIC style and starts with its code, so rawLocationToPartInstance
        // can read it back: "C" is recognised as a style and skipped.
        return partInfoToText(PartToConvert.oldSystem(type, instance), ConfigurationIdStyle.CLASSIC, true);
    }

    /**
     * Converts a raw location to a part instance.
     */
    public final PartInstance rawLocationToPartInstance(
            final ModifiableType type,
            final String rawLocation) {
        // Passing a type selects the layout with no type field and no part reference, where the
        // last field is the target reference. With no leading style code the style is CLASSIC,
        // which yields exactly one entry. No creator is given, so no availability filter is
        // applied.
        return textToPartInfo(null, rawLocation, type, null).get(0).partInstance;
    }

    /**
     * Reads the first part described by the given part configuration id.
     * Returns null if no part is found.
     */
    public final PartToDisplay readPartConfigurationId(
            final PartsCreator partsCreator,
            final String partConfId) {
        // The style comes from the text's first field if that field is a style code, otherwise
        // CLASSIC. Parsing and target errors propagate to the caller; only an empty result, for
        // example after the creator filters out every candidate, returns null.
        final List<PartToDisplay> partsToDisplay = textToPartInfo(partsCreator, partConfId, null, null);
        // An empty list is possible under a simplified style when every candidate target's part is
        // rejected by partsCreator.isPartAvailable.
        if (partsToDisplay.isEmpty()) {
            return null;
        }
        return partsToDisplay.get(0);
    }

    /**
     * Configuration read and written by the instance methods: the furniture, parent lookups by
     * instance id, and the targets used to resolve references.
     */
    public final Configuration configuration;

    /**
     * The configuration is stored as given. Every instance method dereferences it, so it must not
     * be null.
     */
    public ConfigurationConverter(Configuration configuration) {
        this.configuration = configuration;
    }

    // ================================================================
    // Generate id
    // ================================================================
    /**
     * Builds a simplified matching reference configuration id for the furniture
     * from pairs of target reference and part reference.
     */
    public static String configurationId(
            final String furnitureInternalRef,
            final List<Pair2<String, String>> partTargets) {
        final List<String> partIds = new ArrayList<String>();
        // The simplified matching style writes no location chain, so the pairs alone are enough to
        // describe each part.
        final ConfigurationIdStyle style = ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE;
        for (final Pair2<String, String> partTarget : partTargets) {
            // Each pair gives target reference first and part reference second, and is written
            // with the untyped marker "U" and no style prefix. For example, ("T1", "P1") becomes
            // "U|T1|P1".
            partIds.add(
                    buildPartConfigurationId(
                            style,
                            false,
                            "U",
                            null,
                            partTarget.first,
                            partTarget.second));
        }

        // For example, "REF" with pairs (T1,P1) and (T2,P2) gives "REF||SMR||U|T1|P1||U|T2|P2".
        return buildConfigurationId(furnitureInternalRef, style, partIds);
    }

    /**
     * Get the configuration id of the given part at the given part instance,
     * including the style code.
     */
    public final String configurationIdOfPart(
            final PartInstance partInstance,
            final BasePart<?> part,
            final ConfigurationIdStyle style) {
        // Unlike the full id, the result starts with the style code, for example "MR|A|L1|T|P".
        return partInfoToText(PartToConvert.fromPart(partInstance, part), style, true);
    }

    /**
     * Joins the product reference, the style code and the part texts with "||". The part list must
     * not be null.
     */
    public static String buildConfigurationId(
            final String furnitureInternalRef,
            final ConfigurationIdStyle style,
            final List<String> partsLocations) {
        final StringBuilder sb = new StringBuilder(100);
        // The style code always follows the reference, even without parts, so "REF" with style SMR
        // and no parts gives "REF||SMR".
        sb.append(furnitureInternalRef).append("||").append(style.code);
        // Skipping the separator when there are no parts avoids a trailing "||" that the reader
        // would otherwise split on.
        if (!partsLocations.isEmpty()) {
            sb.append("||");
            Joiner.on("||").appendTo(sb, partsLocations);
        }

        return sb.toString();
    }

    /**
     * Creates the text of a part information
     * @param partId if null, neither the part type nor the part id is written
     */
    public static String buildPartConfigurationId(
            final ConfigurationIdStyle style,
            final boolean includeStyle,
            final String partTypeString,
            final List<String> targetsToUse,
            final String targetRefToUse,
            final String partId) {
        // Field order is: optional style, type marker, location chain, target reference, part
        // reference. For example, style C with includeStyle, type "A", chain [L1, L2], target T
        // and part P gives "C|A|L1|L2|T|P".
        final StringBuilder sb = new StringBuilder(150);
        // The style is written only for texts read on their own; inside a full id the style is
        // already set by the id's second field.
        if (includeStyle) {
            sb.append(style.code).append('|');
        }
        // The type marker is tied to the part id: a text without a part id follows the layout read
        // when a type is supplied, which has no type field.
        if (partId != null) {
            sb.append(partTypeString).append('|');
        }

        // A null or empty chain adds nothing, so simplified styles produce just the type, target
        // and part fields.
        if (targetsToUse != null && !targetsToUse.isEmpty()) {
            Joiner.on('|').appendTo(sb, targetsToUse).append('|');
        }
        // The target reference is always written, even when it is null, in which case the text
        // "null" is appended.
        sb.append(targetRefToUse);
        // With a null part id the text ends at the target reference, for example "L1|T".
        if (partId != null) {
            sb.append('|');
            sb.append(partId);
        }

        return sb.toString();
    }

    /**
     * Converts a part information to its text, walking up the parent
     * accessories unless the style is simplified.
     */
    private String partInfoToText(
            final PartToConvert partToConvert,
            final ConfigurationIdStyle style,
            final boolean includeStyle) {
        // All three values come from the wrapper built by PartToConvert.fromPart or
        // PartToConvert.oldSystem. The part may be null, in which case refToUse returns null and
        // no type or part id is written.
        final ModifiableType type = partToConvert.type;
        final PartInstance partInstance = partToConvert.partInstance;
        final BasePart<?> part = partToConvert.part;
        if (partInstance == null) {
            throw new IllegalArgumentException("Part instance is null");
        }
        // The parent is looked up by the location's parent id and holds the target the part sits
        // on. It can be the structure or an accessory.
        final Modifiable parent = configuration.modifiableForInstanceId(partInstance.location().parentId, false);
        if (parent == null) {
            throw new IllegalArgumentException("Cannot find parent for the given part instance : " + partInstance);
        }
        // Collects the location references of the parent accessory chain. It stays empty for
        // simplified styles and for parts whose parent is at level 0.
        final List<String> targetsToUse = new ArrayList<String>();
        // A parent above level 0 is treated as an Accessory: the cast below relies on that.
        if (!style.isSimplified && parent.level() > 0L) {
            Accessory accessory = (Accessory) parent;
            boolean hasParent = true;
            // Each pass adds the current accessory's own location reference and then moves to its
            // parent. The loop ends after the accessory whose location parent id is -1 has been
            // added.
            while (hasParent) {
                // The next parent is looked up before the -1 check, but it is used only when the
                // chain continues.
                final long parentId = accessory.relationship().location().parentId;
                final Modifiable nextParent = configuration.modifiableForInstanceId(parentId, false);
                if (parentId == -1L) {
                    hasParent = false;
                }
                // outermost location first
                targetsToUse.add(0, refToUse(
                        ModifiableType.ACCESSORIES,
                        configuration,
                        accessory,
                        configuration.targetForInstance(accessory.relationship(), ModifiableType.ACCESSORIES),
                        style.useMatchingReference));
                if (hasParent) {
                    accessory = (Accessory) nextParent;
                }
            }
        }
        // The target is looked up by the compatibility's target id among the parent's targets of
        // this part type. A missing target is reported as an item-not-found error.
        final BaseTarget target = parent.targets(type).get(partInstance.compatibility().targetId);
        if (target == null) {
            throw new TargetNotFoundException(
                    "Cannot find target " + partInstance.compatibility().targetId + " on " + parent);
        }
        // Target references can depend on the accessory that owns the target, so only an accessory
        // parent is passed on; the structure passes null.
        final Accessory parentAccessory = parent instanceof Accessory ? (Accessory) parent : null;
        // type.simplifiedName supplies the type marker that textToPartInfo maps back to
        // accessories or shades.
        return buildPartConfigurationId(
                style,
                includeStyle,
                type.simplifiedName,
                targetsToUse,
                refToUse(type, configuration, parentAccessory, target, style.useMatchingReference),
                refToUse(part, style.useMatchingReference));
    }

    /**
     * Returns the first reference that refsToUse yields for the target. With matching references
     * and several config targets, which one comes first depends on the returned set's iteration
     * order, while the reader accepts any of them through contains().
     */
    public static String refToUse(
            final ModifiableType type,
            final Configuration configuration,
            final Accessory camera,
            final BaseTarget target,
            final boolean useMatchingReference) {
        // refsToUse never returns an empty set for a target, so next() always has an element.
        return refsToUse(type, configuration, camera, target, useMatchingReference).iterator().next();
    }

    /**
     * Single-reference form for a part. A null part gives null, which buildPartConfigurationId
     * treats as "no part id".
     */
    public static String refToUse(final BasePart<?> part, final boolean useMatchingReference) {
        if (part == null) {
            return null;
        }

        return refsToUse(part, useMatchingReference).iterator().next();
    }

    /**
     * Lists every reference that identifies the target. The writer uses the first one, and the
     * reader matches a field from the text against the whole set.
     */
    public static Set<String> refsToUse(
            final ModifiableType type,
            final Configuration configuration,
            final Accessory camera,
            final BaseTarget target,
            final boolean useMatchingReference) {
        // Matching references come from the target's config targets, which may depend on the
        // configuration and the owning accessory passed as camera.
        if (useMatchingReference) {
            final Set<String> configChoices = target.configTargets(configuration, camera);
            if (configChoices != null && !configChoices.isEmpty()) {
                // The set is returned as obtained from the target, not copied.
                return configChoices;
            } else {
                // With no config targets the set holds one placeholder text naming the target, so
                // refToUse still has a value and the set is never empty.
                final Set<String> ret = new HashSet<String>();
                ret.add(" NO MATCHING REF FOR : " + target.toString());

                return ret;
            }
        } else {
            // Without matching references, the internal id is used for accessory targets and the
            // first material id for shade targets.
            final Set<String> ret = new HashSet<String>();
            if (type.equals(ModifiableType.ACCESSORIES)) {
                // For accessories the target is cast to AssemblyLocation and its internal id is
                // used.
                ret.add(((AssemblyLocation) target).internalId());
            } else {
                // Other types are cast to Zone and use only the first material id, so matching
                // relies on that first entry.
                ret.add(((Zone) target).materialIds().get(0));
            }

            return ret;
        }
    }

    /**
     * Part counterpart of the target lookup. A null part gives null, unlike the target form, which
     * always returns at least one entry.
     */
    public static Set<String> refsToUse(final BasePart<?> part, final boolean useMatchingReference) {
        if (part == null) {
            return null;
        }
        if (useMatchingReference) {
            // Config choices are read from the part's field and returned as they are when present.
            final Set<String> configChoices = part.configChoices;
            if (configChoices != null && !configChoices.isEmpty()) {
                return configChoices;
            } else {
                // The placeholder embeds the (null or empty) choices, so a part without config
                // choices still gets a non-empty set.
                final Set<String> ret = new HashSet<String>();
                ret.add(" NO MATCHING REF FOR : " + String.valueOf(configChoices));

                return ret;
            }
        } else {
            // Without matching references the part is identified only by its internal reference.
            final Set<String> ret = new HashSet<String>();
            ret.add(part.internalReference());

            return ret;
        }
    }

    // ================================================================
    // Read id
    // ================================================================
    /**
     * Read the configuration with the given configuration id. Parts are created
     * by the given creator and displayed.
     */
    public static Configuration readConfigurationId(
            final String fullConfigurationId,
            final ConfigurationCreator confCreator,
            final boolean defaultPartsOnError) {
        // For example, "REF||SMR||U|T|P" splits into ["REF", "SMR", "U|T|P"].
        final String[] parts = splitConfigurationId(fullConfigurationId);
        // An id that splits into no segments, such as "||", throws InvalidConfigurationIdException
        // here, before the try block, so the caller gets that exception rather than a default
        // configuration.
        final String productReference = readProductReference(fullConfigurationId, parts);

        // An id that is only a product reference is treated like a simplified one: default parts
        // are added.
        final boolean newVersionFormat = isRefOnly(fullConfigurationId);
        // The second segment becomes the style only if it equals a known code. In "REF||A|T|P" the
        // segment "A|T|P" matches none, so the style stays null.
        final ConfigurationIdStyle style = ConfigurationIdStyle.unsafeFromCode(readStyle(fullConfigurationId, parts));

        // Without a style code the part texts start right after the reference, and they are read
        // as CLASSIC.
        final int partsDataBeginsAt = style != null ? 2 : 1;
        final ConfigurationIdStyle effectiveStyle;
        if (style == null) {
            effectiveStyle = ConfigurationIdStyle.CLASSIC;
        } else {
            effectiveStyle = style;
        }

        // Passed to readPartsWithRetry, where it stops item-not-found errors from being recorded
        // for rethrowing once default parts are present.
        boolean defaultPartsAdded = false;
        try {
            // Default parts are added for simplified styles and for bare references, because such
            // ids may not describe every part.
            final boolean addDefaultParts = effectiveStyle.isSimplified || newVersionFormat;
            // The second argument is true only when defaults are wanted and defaultPartsOnError is
            // false. The creator may return a configuration already built from an id, which is
            // checked next.
            final Configuration configuration =
                    confCreator.createConfiguration(productReference, addDefaultParts && !defaultPartsOnError);
            if (addDefaultParts) {
                defaultPartsAdded = true;
                // A configuration already marked as read from an id is not given default parts a
                // second time.
                if (!configuration.wasCreatedFromConfigurationId) {
                    for (final BasePart<?> defaultPart : PartsUtils.defaultPartsOfEmptyConfiguration(
                            configuration,
                            confCreator)) {
                        configuration.storeDisplayedPart(defaultPart);
                    }
                }
            }

            // The part texts are copied into a new list because the fixed-size list from
            // Arrays.asList cannot be sorted in place through subList safely, and
            // readPartsWithRetry sorts it again.
            final List<String> partsAsText =
                    new ArrayList<String>(Arrays.asList(parts).subList(partsDataBeginsAt, parts.length));

            if (!partsAsText.isEmpty()) {
                // Texts with fewer '|' separators, and so shorter location chains, are read first,
                // so parent accessories tend to be displayed before the parts placed on them.
                Collections.sort(partsAsText, new SeparatorCounter());

                // Item-not-found errors are retried here; any other runtime error escapes to the
                // catch block below.
                readPartsWithRetry(partsAsText, confCreator, configuration, effectiveStyle, defaultPartsAdded);
            }

            // register all parts with the creator
            registerAllParts(confCreator, configuration);

            // Set after the parts are read, so a later call that gets this configuration back from
            // the creator will not add default parts to it.
            configuration.wasCreatedFromConfigurationId = true;

            // Called only once reading and registration have succeeded; on any failure the catch
            // block notifies the creator with a replacement configuration instead.
            confCreator.onConfigurationReady(configuration);

            return configuration;
        } catch (final Exception e) {
            // notify the error
            confCreator.onNonFatalError(e);

            // hide the reading error by the default configuration
            final Configuration configuration =
                    confCreator.createConfiguration(productReference, !defaultPartsOnError);

            // The replacement configuration gets default parts unless the creator marked it as
            // already read from an id. The flag is passed inverted, as !defaultPartsOnError.
            if (!configuration.wasCreatedFromConfigurationId) {
                for (final BasePart<?> defaultPart : PartsUtils.defaultPartsOfEmptyConfiguration(
                        configuration,
                        confCreator)) {
                    configuration.storeDisplayedPart(defaultPart);
                }
            }
            // Exceptions thrown in this fallback path are not caught and reach the caller.
            confCreator.onConfigurationReady(configuration);

            return configuration;
        }
    }

    /**
     * Creates the part described by the given display information, fills its
     * data and displays it in the configuration.
     */
    public static BasePart<?> addPartToDisplay(
            final ConfigurationCreator confCreator,
            final Configuration configuration,
            final PartToDisplay partToDisplay) {
        // A null part from the creator means no part matches the reference, config choice or id
        // held by partToDisplay.
        final FurniturePart part = confCreator.createPart(configuration, partToDisplay);
        if (part == null) {
            final StringBuilder sb = new StringBuilder(15);
            // The message names whichever key was used: the part id when set, otherwise the config
            // choice or reference text.
            if (partToDisplay.partId == null) {
                if (partToDisplay.usesConfigChoice) {
                    sb.append("config choice : ");
                } else {
                    sb.append("reference : ");
                }
                sb.append(partToDisplay.partAsText);
            } else {
                sb.append("id : ");
                sb.append(partToDisplay.partId);
            }
            throw new PartNotFoundException("Cannot find part for " + sb.toString());
        }
        // The catalog is needed to fill the newly created part's data before it is displayed.
        final Catalog catalog = configuration.requireCatalog();
        // Only accessories and shades are supported; any other type is reported as
        // PartNotFoundException, so callers count it as an item-not-found error.
        switch (part.partType()) {
            case accessory: {
                final Accessory accessory = (Accessory) part;
                final List<Accessory> accessories = new ArrayList<Accessory>();
                accessories.add(accessory);
                // The fill methods take lists, so the single part is wrapped in a one-element
                // list.
                confCreator.fillAccessoryData(catalog, accessories);
                configuration.storeDisplayedPart(accessory);
                // Accessories are applied to the assembly theme instance, and shades to the theme
                // instance.
                configuration.assemblyThemeInstance().applyPart(accessory);
                return accessory;
            }
            case shade: {
                final Shade shade = (Shade) part;
                final List<Shade> shades = new ArrayList<Shade>();
                shades.add(shade);
                confCreator.fillShadesData(catalog, shades);
                configuration.storeDisplayedPart(shade);
                configuration.themeInstance().applyPart(shade);
                return shade;
            }
            default:
                throw new PartNotFoundException("Unsupported part type " + part.partType());
        }
    }

    /**
     * Reads each part text and displays its parts. Texts that fail with an item-not-found error
     * are read again in a further pass, as long as the current pass displayed at least one text.
     * Each retry pass has strictly fewer texts, so the recursion ends.
     */
    public static void readPartsWithRetry(
            final List<String> partsAsText,
            final ConfigurationCreator confCreator,
            final Configuration configuration,
            final ConfigurationIdStyle style,
            final boolean defaultPartsAdded) {
        // Sorted again because recursive calls pass the retry list, which is built in read order.
        Collections.sort(partsAsText, new SeparatorCounter());

        // Texts that failed with a part or target not found error in this pass; stays null when
        // none failed.
        List<String> toRetry = null;
        // Set when any text in this pass completes without an item-not-found error. Only then can
        // a retry find parents that were missing before.
        boolean shouldRetry = false;
        // Kept only when no default parts were added. With default parts, unresolved texts are
        // dropped silently.
        RuntimeException lastException = null;
        // Display the part
        for (final String partAsText : partsAsText) {
            try {
                // Called through the configuration's own converter because textToPartInfo is an
                // instance method using that configuration. A simplified style may give several
                // candidates for one text.
                final List<PartToDisplay> partsToDisplay =
                        configuration.convert.textToPartInfo(confCreator, partAsText, null, style);

                // A text counts as displayed if at least one of its candidates is displayed.
                boolean isSuccessful = false;
                PartNotFoundException lastExc = null;
                for (final PartToDisplay partToDisplay : partsToDisplay) {
                    try {
                        // Only PartNotFoundException is caught per candidate. Any other exception
                        // ends the whole text and goes to the outer catch.
                        final FurniturePart part = addPartToDisplay(confCreator, configuration, partToDisplay);
                        // Loading an accessory can make other accessories conflict. Those are
                        // cleaned from their anchors first, then the default parts for the new
                        // accessory are stored.
                        if (part.partType() == ModelType.accessory) {
                            // delete accessories
                            final Accessory acc = (Accessory) part;

                            final Collection<Accessory> accesAccessories =
                                    PartsUtils.accessoriesToRemoveOnAccessoryLoad(
                                            configuration,
                                            acc,
                                            Collections.emptyList(),
                                            null);
                            for (final Accessory delete : accesAccessories) {
                                configuration.cleanAnchorConfiguration(delete);
                            }

                            // add accessories
                            final List<BasePart<?>> defaultPartToDisplay =
                                    PartsUtils.defaultPartsOnAccessoryLoad(
                                            configuration,
                                            confCreator,
                                            acc,
                                            Collections.emptyList(),
                                            ModelConfiguration.enableApproximativeAccessoryMatching);

                            // The default parts returned for the loaded accessory are stored as
                            // displayed without going through addPartToDisplay.
                            for (final BasePart<?> defaultPart : defaultPartToDisplay) {
                                configuration.storeDisplayedPart(defaultPart);
                            }
                        } else if (part.partType() == ModelType.shade) {
                            // Loading a shade stores the default parts that PartsUtils returns for
                            // it.
                            final List<BasePart<?>> defaultPartToDisplay =
                                    PartsUtils.defaultPartsOnShadeLoad(
                                            configuration,
                                            confCreator,
                                            (Shade) part,
                                            null);

                            for (final BasePart<?> defaultPart : defaultPartToDisplay) {
                                configuration.storeDisplayedPart(defaultPart);
                            }
                        }
                        isSuccessful = true;
                    } catch (final PartNotFoundException exc) {
                        lastExc = exc;
                    }
                }

                // throw only if none of the parts of this text could be displayed
                if (!isSuccessful && lastExc != null) {
                    // An empty candidate list leaves lastExc null, so the text is counted as read
                    // and nothing is thrown.
                    throw lastExc;
                }
                // a text was read, so the failed ones may succeed on a new try
                shouldRetry = true;
            } catch (final RuntimeException e) {
                // Only part and target not found errors are retried; every other runtime exception
                // propagates at once.
                if (isItemNotFoundError(e)) {
                    if (toRetry == null) {
                        toRetry = new ArrayList<String>();
                    }
                    toRetry.add(partAsText);

                    // Without default parts, the last unresolved error is kept so it can be
                    // rethrown when no further pass is possible.
                    if (!defaultPartsAdded) {
                        lastException = e;
                    }
                } else {
                    throw e;
                }
            }
        }
        if (toRetry != null) {
            // For example, if A and B were read and C failed because its parent was missing, C is
            // read again alone. If C fails again with nothing else read, the recursion stops.
            if (shouldRetry) {
                readPartsWithRetry(toRetry, confCreator, configuration, style, defaultPartsAdded);
            } else if (lastException != null) {
                // Reached only when a whole pass displayed nothing. With default parts
                // lastException stays null, and the failed texts are ignored.
                throw lastException;
            }
        }
    }

    /**
     * See {@link ConfigurationCreator#registerNewPart(Map)}.
     */
    public static void registerAllParts(
            final ConfigurationCreator confCreator,
            final Configuration configuration) {
        // Parts are keyed by (part type, id); an entry with a key already present replaces the
        // earlier part.
        final Map<Pair2<ModelType, Long>, BasePart<?>> parts = new HashMap<>();
        for (final Map.Entry<PartInstance, Accessory> a : configuration.accessories().entrySet()) {
            parts.put(
                    new Pair2<ModelType, Long>(a.getValue().partType(), a.getValue().id()),
                    a.getValue());
        }
        for (final Map.Entry<PartInstance, Shade> a : configuration.shades().entrySet()) {
            parts.put(
                    new Pair2<ModelType, Long>(a.getValue().partType(), a.getValue().id()),
                    a.getValue());
        }

        // The creator is notified once, with accessories and shades together.
        confCreator.registerNewPart(parts);
    }

    /**
     * For example, "REF" is ref-only while "REF||C" is not, because it contains '|'.
     */
    public static boolean isRefOnly(final String fullConfigurationId) {
        // An id holding only the product reference has no part separator.
        return !fullConfigurationId.contains("|");
    }

    /**
     * Read the product reference of the given configuration id
     */
    public static String readProductReference(final String fullConfigurationId) {
        // Convenience form that splits the id itself.
        return readProductReference(fullConfigurationId, splitConfigurationId(fullConfigurationId));
    }

    /**
     * The product reference is always the first "||" segment; an id with no text at all produces
     * an empty array here.
     */
    public static String readProductReference(final String fullConfigurationId, final String[] parts) {
        if (parts.length <= 0) {
            throw new InvalidConfigurationIdException("Configuration id is invalid " + fullConfigurationId);
        }
        return parts[0];
    }

    /**
     * Resolves the location chain and the target reference into candidate part instances. Classic
     * and matching styles give one candidate; simplified styles give one for every matching target
     * across all modifiables. Throws TargetNotFoundException when nothing matches.
     */
    public static List<PartToDisplay> readPartToDisplay(
            final PartsCreator partsCreator,
            final ModifiableType partType,
            final ConfigurationIdStyle style,
            final Configuration configuration,
            final String[] rawLocationsTokens,
            final String targetRef,
            final String partRef) {
        final Furniture furniture = configuration.furniture();
        // The id to exclude in the compatibility is the furniture's assembly id for accessories
        // and its dressing id for shades, or -1 when absent.
        final long toExcludeId = partType.equals(ModifiableType.ACCESSORIES) ?
                furniture.assemblyId().or(-1L) : furniture.getDressingId().or(-1L);

        final List<Pair2<Modifiable, BaseTarget>> targets = new ArrayList<Pair2<Modifiable, BaseTarget>>();
        if (!style.isSimplified) {
            // The walk starts at the structure and goes down one accessory per location token,
            // mirroring the outermost-first chain written by partInfoToText.
            Modifiable camera = configuration.structure();
            // search for the correct camera
            for (final String rawLocationToken : rawLocationsTokens) {
                Accessory acc = null;
                // Only accessories placed on the current camera are tested, so tokens must appear
                // in parent-to-child order.
                for (final Accessory accessoryToTest : configuration.accessoriesOnParent(camera.idAsParent())) {
                    // Test the possible targets of this accessory
                    // -> if it is the correct target, camera = accessoryToTest
                    final BaseTarget accessoryParentTarget =
                            accessoryToTest.parentTarget().orNull();
                    if (accessoryParentTarget != null) {
                        // Matching uses contains(), so any of an accessory's references is
                        // accepted, not only the first one that was written.
                        final Set<String> targetsToUse = refsToUse(
                                ModifiableType.ACCESSORIES,
                                configuration,
                                accessoryToTest,
                                accessoryParentTarget,
                                style.useMatchingReference);
                        if (targetsToUse.contains(rawLocationToken)) {
                            acc = accessoryToTest;
                            break;
                        }
                    }
                }
                // The camera becomes the matching accessory, or null when none matched, which is
                // rejected just below.
                camera = acc;

                if (camera == null) {
                    throw new TargetNotFoundException("Cannot find target for location '" + rawLocationToken + "'");
                }
            }

            // look for the correct target
            BaseTarget chosenTarget = null;
            // The first target of the final camera whose references include the target reference
            // is chosen.
            for (final BaseTarget target : camera.allTargets(partType)) {
                final Set<String> targetsToUse = refsToUse(
                        partType,
                        configuration,
                        camera instanceof Accessory ? (Accessory) camera : null,
                        target,
                        style.useMatchingReference);
                if (targetsToUse.contains(targetRef)) {
                    chosenTarget = target;
                    break;
                }
            }
            if (chosenTarget == null) {
                throw new TargetNotFoundException("Cannot find target " + targetRef + " for " + camera.toString());
            }

            // Non-simplified styles always give exactly one camera and target pair.
            targets.add(new Pair2<Modifiable, BaseTarget>(camera, chosenTarget));
        } else {
            // Simplified styles ignore location tokens and scan every modifiable's targets of this
            // type, collecting every match.
            for (final Modifiable searchingCamera : configuration.allModifiables()) {
                for (final BaseTarget target : searchingCamera.allTargets(partType)) {
                    final Set<String> targetsToUse = refsToUse(
                            partType,
                            configuration,
                            searchingCamera instanceof Accessory ? (Accessory) searchingCamera : null,
                            target,
                            style.useMatchingReference);
                    // Duplicate references across cameras are all kept, so one text can place the
                    // same part in several places.
                    if (targetsToUse.contains(targetRef)) {
                        targets.add(new Pair2<Modifiable, BaseTarget>(searchingCamera, target));
                    }
                }
            }

            if (targets.isEmpty()) {
                throw new TargetNotFoundException(
                        "Cannot find target for matching reference '" + targetRef + "'");
            }
        }

        // create targets and part instance for them
        final List<PartToDisplay> ret = new ArrayList<PartToDisplay>();

        for (final Pair2<Modifiable, BaseTarget> cameraTarget : targets) {
            final Modifiable camera = cameraTarget.first;
            final BaseTarget target = cameraTarget.second;

            // Accessories sit one level above their camera and shades on the camera's level. For
            // example, a camera at level 1 gives level 2 for an accessory and level 1 for a shade.
            final long cameraLevel = (camera.level() + (partType.equals(ACCESSORIES)?1:0));

            // Zone targets identify the instance by their material ids; assembly locations by
            // their internal id.
            final List<PartInstance.PartTarget> instanceTarget =
                    target.isZone() ?
                    PartInstance.PartTarget.from(((Zone) target).materialIds()) :
                    PartInstance.PartTarget.fromAsList(false, ((AssemblyLocation) target).internalId());
            // The instance id is left absent, and the compatibility records the excluded id and
            // the chosen target's id.
            final PartInstance partInstance = PartInstance.from(
                    Optional.<Long>absent(),
                    new PartInstance.PartLocation(cameraLevel, camera.idAsParent(), instanceTarget),
                    new PartInstance.PartCompatibility(toExcludeId, target.id()));
            // Matching styles look up the part by config choice, and the others by reference; the
            // part reference may be null under the layout without one.
            if (style.useMatchingReference) {
                ret.add(PartToDisplay.fromConfigChoice(partType, partInstance, camera, partRef));
            } else {
                ret.add(PartToDisplay.fromReference(partType, partInstance, camera, partRef));
            }
        }

        // Without a creator, as when called from rawLocationToPartInstance, every candidate is
        // kept.
        if (partsCreator != null) {
            // remove unavailable parts
            for (final Iterator<PartToDisplay> it = ret.iterator(); it.hasNext(); ) {
                final PartToDisplay partToDisplay = it.next();

                if (!partsCreator.isPartAvailable(configuration, partToDisplay)) {
                    it.remove();
                }
            }
        }

        // The list can be empty when the creator rejects every candidate.
        return ret;
    }

    // ================================================================
    // Convert text to part info
    // ================================================================
    /**
     * Transforms a text to a part instance, target and camera.
     * Will fail if the internal representation of the given camera has changed.
     *
     * @param proposedStyle may be null. In this case, style is retrieved from the
     *     "configuration id", if it exists
     */
    private List<PartToDisplay> textToPartInfo(
            final PartsCreator partsCreator,
            final String partConfId,
            final ModifiableType partType,
            final ConfigurationIdStyle proposedStyle) {
        // Null and empty texts are rejected before splitting.
        if (partConfId == null) {
            throw new InvalidConfigurationIdException("Text is null");
        }
        if (partConfId.isEmpty()) {
            throw new InvalidConfigurationIdException("Text is empty");
        }
        final Furniture furniture = configuration.furniture();

        // String.split drops trailing empty fields, so "A|T|P|" reads the same as "A|T|P".
        final String[] fullParts = partConfId.split("\\|");

        // find style
        int partsDataBeginsAt = 0;
        final ConfigurationIdStyle style;
        // A style given by the caller, as readPartsWithRetry does, overrides any style code in the
        // text and no leading field is skipped.
        if (proposedStyle == null) {
            final String styleCode;
            if (fullParts.length > 0) {
                styleCode = fullParts[0];
            } else {
                styleCode = null;
            }

            final ConfigurationIdStyle hopefullyValidStyle =
                    styleCode != null ? ConfigurationIdStyle.unsafeFromCode(styleCode) : null;
            // Type markers "A", "S" and "U" are not style codes, so a text without a style starts
            // with its type and is read as CLASSIC.
            if (hopefullyValidStyle != null) {
                partsDataBeginsAt = 1;
                style = hopefullyValidStyle;
            } else {
                // Assume that there is no style code
                style = ConfigurationIdStyle.CLASSIC;
            }
        } else {
            style = proposedStyle;
        }

        // At least one field must remain after the style, so "SMR" alone is rejected.
        if (fullParts.length <= partsDataBeginsAt) {
            throw new InvalidConfigurationIdException(
                    "Text (" + partConfId + ") is too short with offset " + partsDataBeginsAt);
        }
        final String[] parts = new String[fullParts.length - partsDataBeginsAt];
        System.arraycopy(fullParts, partsDataBeginsAt, parts, 0, parts.length);

        // text is cut in 3 parts :
        // - the location
        // - the target reference
        // - the part reference
        final String[] locationText;
        final String targetRef;
        final String partRef;
        final ModifiableType type;
        // Without a given type, the layout is: type, location tokens, target reference, part
        // reference. For example, "A|L1|L2|T|P" gives type A, location [L1, L2], target T and part
        // P.
        if (partType == null) {
            if (parts.length < 3) {
                throw new InvalidConfigurationIdException(
                        "Text does not contain enought information " + partConfId);
            }

            // "U" : try both modifiables
            final String searchedType = parts[0];
            // "U" leaves the type null so both types are tried below.
            if (searchedType.equals("A")) {
                type = ACCESSORIES;
            } else if (searchedType.equals("S")) {
                type = SHADES;
            } else if (searchedType.equals("U")) {
                type = null;
            } else {
                throw new InvalidConfigurationIdException("Unrecognized type " + parts[0]);
            }

            // The location tokens are the fields between the type and the last two fields, and may
            // be none.
            locationText = new String[parts.length - 3];
            System.arraycopy(parts, 1, locationText, 0, locationText.length);
            targetRef = parts[parts.length - 2];
            partRef = parts[parts.length - 1];
        } else {
            // With a given type the layout has no type or part field: for example, "L1|T" gives
            // location [L1] and target T.
            if (parts.length < 1) {
                throw new InvalidConfigurationIdException(
                        "Text does not contain enought information for old system " + partConfId);
            }

            type = partType;

            locationText = new String[parts.length - 1];
            System.arraycopy(parts, 0, locationText, 0, locationText.length);
            targetRef = parts[parts.length - 1];
            partRef = null;
        }

        // For an untyped text, accessories are tried first. Only an item-not-found error moves on
        // to shades; other errors and a shade failure propagate.
        if (type == null) {
            // try both types, accessories first
            try {
                return readPartToDisplay(
                        partsCreator,
                        ACCESSORIES,
                        style,
                        configuration,
                        locationText,
                        targetRef,
                        partRef);
            } catch (final RuntimeException e) {
                if (isItemNotFoundError(e)) {
                    return readPartToDisplay(
                            partsCreator,
                            SHADES,
                            style,
                            configuration,
                            locationText,
                            targetRef,
                            partRef);
                } else {
                    throw e;
                }
            }
        } else {
            return readPartToDisplay(partsCreator, type, style, configuration, locationText, targetRef, partRef);
        }
    }

    /**
     * Returns the second "||" segment, which may not be a style code; readConfigurationId checks
     * it with unsafeFromCode. With only one segment there is no style to read.
     */
    public static String readStyle(final String fullConfigurationId, final String[] parts) {
        if (parts.length > 1) {
            return parts[1];
        } else {
            return "";
        }
    }

    /**
     * Splits the whole configuration id on its "||" separators.
     */
    public static String[] splitConfigurationId(final String fullConfigurationId) {
        // Only double bars split here, so the single bars inside part texts stay intact.
        return fullConfigurationId.split("\\|\\|");
    }

    /**
     * @return the configuration id, with the style code, of the given part on
     *     the given target, without any location.
     */
    public static String configurationIdOfPart(
            final String targetId, final String partId) {
        // For example, ("T", "P") gives "SMR|U|T|P", which readPartConfigurationId reads with the
        // SMR style and an untyped marker.
        return buildPartConfigurationId(
                ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE,
                true,
                "U",
                null,
                targetId,
                partId);
    }

    /**
     * Returns true if there is a configuration reading error.
     * These errors may not be fatal (simple logging would be enough)
     */
    public static boolean isConfigurationReadingError(final Throwable triggeredError) {
        // A malformed id and part or target not found errors count as reading errors.
        return triggeredError instanceof InvalidConfigurationIdException ||
                isItemNotFoundError(triggeredError);
    }

    /**
     * Groups the two errors that readPartsWithRetry and textToPartInfo treat as retryable or as a
     * reason to try another part type.
     */
    public static boolean isItemNotFoundError(final Throwable triggeredError) {
        return triggeredError instanceof PartNotFoundException ||
                triggeredError instanceof TargetNotFoundException;
    }

    /**
     * Compares two strings by comparing their number of separators, so that
     * the ids with the most separators are placed at the end of the list.
     */
    public static class SeparatorCounter implements Comparator<String> {
        /**
         * Instances are created only inside ConfigurationConverter, which can reach this private
         * constructor.
         */
        private SeparatorCounter() {
        }

        /**
         * Counts single '|' characters, so each "||" separator counts as two.
         */
        private int countSeparators(final String text) {
            int sum = 0;
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == '|') {
                    ++sum;
                }
            }

            return sum;
        }

        @Override
        public int compare(final String first, final String second) {
            final int firstSeparatorCount = countSeparators(first);
            final int secondSeparatorCount = countSeparators(second);

            // Ascending order puts texts with fewer separators first; Collections.sort is stable,
            // so equal counts keep their order.
            return Integer.compare(firstSeparatorCount, secondSeparatorCount);
        }
    }

    /**
     * @see {@link ConfigurationConverter}
     */
    public enum ConfigurationIdStyle {
        /**
         * Combines camera, type and reference
         */
        CLASSIC("C", false, false),
        /**
         * Combines camera, type and optionally configChoices (matching reference)
         */
        MATCHING_REFERENCE("MR", true, false),
        /**
         * Combines type and optionally configChoices (matching references), without camera
         */
        SIMPLIFIED_MATCHING_REFERENCE("SMR", true, true);

        /**
         * The unique 'shortname' associated to a style.
         */
        public final String code;
        /**
         * When true, targets and parts are written and matched by config targets and config
         * choices instead of internal ids and material ids.
         */
        public final boolean useMatchingReference;
        /**
         * When true, no parent location chain is written, and reading searches every modifiable
         * for the target reference.
         */
        public final boolean isSimplified;

        /**
         * Each code must differ from the others and from the type markers "A", "S" and "U", since
         * style detection in textToPartInfo relies on that.
         */
        ConfigurationIdStyle(
                final String code,
                final boolean useMatchingReference,
                final boolean isSimplified) {
            this.code = code;
            this.useMatchingReference = useMatchingReference;
            this.isSimplified = isSimplified;
        }

        /**
         * Returns the style associated with the given code.
         * May return null.
         */
        public static ConfigurationIdStyle unsafeFromCode(final String code) {
            // Linear search over the three styles; a null or unknown code matches none.
            for (final ConfigurationIdStyle style : ConfigurationIdStyle.values()) {
                if (style.code.equals(code)) {
                    return style;
                }
            }
            // Callers use null to mean "no style code", and then fall back to CLASSIC.
            return null;
        }
    }
}
