/*
 * Chooses which Option applies to an Optionable item from a list of candidates, each pairing an
 * Option with OptionParams criteria. After candidates are added and initialize sorts them,
 * refreshSelection reads the catalog's field configuration and gathers the theme items each
 * configured string field needs into a ProcessedData. It then computes the item's current string
 * and number values and keeps every candidate whose set criteria all hold. The result is the first
 * match in sorted order, or the highest-priced match when some field's operator asks for it.
 * ThemeItems groups shade items by target and builds cached '|'-joined strings, and optionMatching
 * replays the selection on a copied configuration.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import app.util.CommonUtils;
import app.util.Pair2;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;
import com.talrerel.osmose.core.model.objects.server.Option;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class OptionManager implements Serializable {
    /**
     * Matches the five string fields string1..string5 of OptionParams; its stringValue throws for
     * any id outside 1..5.
     */
    public static final int STRING_FIELD_COUNT = 5;
    /**
     * Matches number1..number5 of OptionParams in the same way.
     */
    public static final int NUMBER_FIELD_COUNT = 5;
    /**
     * Result meaning "no match": refreshSelection resets to this shared instance and later tests
     * it by identity, so another Option with id -1 would not count as the default.
     */
    public static final Option DEFAULT_OPTION = new Option(-1L, null, null, null, null, null);
    /**
     * Checked in list order by refreshSelection, which stops at the first match unless the highest
     * price is wanted, so the order set by initialize decides which option wins.
     */
    public List<Candidate> candidates = new ArrayList<>();
    /**
     * Set by initialize; once true, addCandidates throws.
     */
    public boolean isInitialized;
    public final Optionable optionable;
    /**
     * Replaced on every refreshSelection; read through selected().
     */
    public Option selectedOption = DEFAULT_OPTION;

    public OptionManager(Optionable optionable) {
        this.optionable = optionable;
    }

    /**
     * A candidate number that is null sets no constraint. A set number fails when no computed
     * value exists, otherwise the configured operator is applied with the candidate's number as
     * first argument. Example with LESS_OR_EQUALS: candidate 80.0 against a height of 75.0 gives
     * compareTo 1, not negative, so it passes; against 90.0 it gives -1 and fails.
     */
    private boolean areNumberFieldsValid(OptionParams candidateParams, Map<Integer, Double> numberValues) {
        for (int i = 1; i <= NUMBER_FIELD_COUNT; i++) {
            Double candidateValue = candidateParams.numberValue(i);
            if (candidateValue != null) {
                Double value = numberValues.get(i);
                if (value == null) {
                    return false;
                }
                // Reached only when numberValues holds a non-null entry, which computeNumberValues
                // stores only when the catalog exists and configures field i, so these lookups
                // find a configuration.
                Catalog.OptionConfiguration.NumberFieldConfiguration numberFieldConfiguration = optionable.catalog().optionConfiguration().numberConfiguration(i);
                if (!operatorResult(candidateValue, value, numberFieldConfiguration.operator)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule as the number check but against the values after preComputeStrings. Example with
     * CONTAINS: candidate "OAK" against computed "ASH|OAK" passes, because the computed string
     * contains the candidate's.
     */
    private boolean areStringFieldsValid(OptionParams candidateParams, Map<Integer, String> stringValues) {
        for (int i = 1; i <= STRING_FIELD_COUNT; i++) {
            String candidateValue = candidateParams.stringValue(i);
            if (candidateValue != null) {
                String value = stringValues.get(i);
                if (value == null) {
                    return false;
                }
                Catalog.OptionConfiguration.StringFieldConfiguration stringFieldConfiguration = optionable.catalog().optionConfiguration().stringConfiguration(i);
                if (!operatorResult(candidateValue, value, stringFieldConfiguration.operator)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * fieldValue is compared to candidateValue: EQUALS needs 0, LESS_OR_EQUALS passes when
     * fieldValue is not below candidateValue, and MORE_OR_EQUALS when it is not above. The field
     * checks pass the candidate's own value first, so LESS_OR_EQUALS accepts computed values up to
     * the candidate's. fieldValue must be non-null.
     */
    public static <T extends Comparable<T>> boolean classicOperatorResult(T fieldValue, T candidateValue, Catalog.OptionConfiguration.Operator operator) {
        int result = fieldValue.compareTo(candidateValue);

        // operator here must be a classic one : =, <=, >=
        switch (operator) {
            case EQUALS: {
                if (result != 0) {
                    return false;
                }
                break;
            }
            case LESS_OR_EQUALS: {
                if (result < 0) {
                    return false;
                }
                break;
            }
            case MORE_OR_EQUALS: {
                if (result > 0) {
                    return false;
                }
                break;
            }
            default: {
                // Non-classic operators reach this method only by a direct call; operatorResult
                // routes them elsewhere.
                throw new IllegalArgumentException("Unsupported operator : " + operator.name());
            }
        }
        return true;
    }

    /**
     * Creates entries only for configured fields. DOOR_HEIGHT and DOOR_WIDTH come from the
     * parametric information; when it is absent an explicit null is stored, which makes any
     * candidate that sets that field fail. A null catalog gives an empty map, so every candidate
     * with a number criterion fails.
     */
    private Map<Integer, Double> computeNumberValues(Optionable optionable) {
        Catalog catalog = optionable.catalog();
        if (catalog == null) {
            return Collections.emptyMap();
        }
        Map<Integer, Double> values = Maps.newHashMapWithExpectedSize(NUMBER_FIELD_COUNT);

        Optional<ParametricInformation> parametricInformation = optionable.parametricInformation();
        for (int i = 1; i <= NUMBER_FIELD_COUNT; i++) {

            Catalog.OptionConfiguration.NumberFieldConfiguration numberFieldConfiguration = catalog.optionConfiguration().numberConfiguration(i);
            if (numberFieldConfiguration != null) {
                switch (numberFieldConfiguration.numberContent) {
                    case DOOR_HEIGHT: {
                        if (parametricInformation.isPresent()) {
                            values.put(i, Double.valueOf(parametricInformation.get().height));
                        } else {
                            values.put(i, null);
                        }
                        break;
                    }
                    case DOOR_WIDTH: {
                        if (parametricInformation.isPresent()) {
                            values.put(i, Double.valueOf(parametricInformation.get().computedIndividualDoorWidth));
                        } else {
                            values.put(i, null);
                        }
                        break;
                    }
                    default: {
                        // Any other number content throws, so a new content needs a case here.
                        throw new IllegalArgumentException("Unsupported number content : " + numberFieldConfiguration.numberContent);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Computes the raw value per configured string field. The third argument is an output: base
     * field ids whose content needs per-candidate zone filtering are recorded there for
     * preComputeStrings. processedData must already hold each ThemeItems type read here;
     * asThemeItems returns null otherwise and the call throws NullPointerException.
     */
    private Map<Integer, String> computeStringValues(Optionable optionable, ProcessedData processedData, Map<Integer, Catalog.OptionConfiguration.StringFieldContent> stringFieldContentsRequiringPreComputation) {
        Catalog catalog = optionable.catalog();
        if (catalog == null) {
            return Collections.emptyMap();
        }
        Map<Integer, String> values = Maps.newHashMapWithExpectedSize(STRING_FIELD_COUNT);
        for (int i = 1; i <= STRING_FIELD_COUNT; i++) {
            Catalog.OptionConfiguration.StringFieldConfiguration stringFieldConfiguration = catalog.optionConfiguration().stringConfiguration(i);
            if (stringFieldConfiguration != null) {
                switch (stringFieldConfiguration.stringContent) {
                    case ALL_ACCESSORIES_REFERENCES: {
                        // Without a furniture configuration no entry is stored, so a candidate
                        // that sets this field fails. References are sorted, trimmed and joined,
                        // e.g. "R2 " and "R1" give "R1|R2"; an empty accessory map gives null.
                        if (optionable.linkedFurniture().configuration() != null) {
                            Collection<Accessory> accessories = optionable.linkedFurniture().configuration().accessories().values();
                            SortedSet<String> accessoriesReferences = new TreeSet<>();
                            for (Accessory accessory : accessories) {
                                accessoriesReferences.add(accessory.rawReference());
                            }
                            values.put(i, joinSortedStrings(accessoriesReferences));
                        }
                        break;
                    }
                    case ALL_SHADES_CATEGORIES: {
                        // ALL_THEME_ITEMS covers every optionable in the configuration when the
                        // item is furniture, otherwise only the item itself, as built in
                        // refreshSelection.
                        values.put(i, processedData.asThemeItems(DataToProcess.ALL_THEME_ITEMS).shadeCategories());
                        break;
                    }
                    case ALL_SHADES_FAMILIES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.ALL_THEME_ITEMS).shadeFamilies());
                        break;
                    }
                    case ALL_SHADES_REFERENCES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.ALL_THEME_ITEMS).shadeReferences());
                        break;
                    }
                    case ALL_SHADES_FAMILIES_WITH_EXCLUSION: // No break on purpose
                    // The unfiltered family string is stored here and kept for candidates with no
                    // pattern; preComputeStrings replaces it per candidate with a zone-filtered
                    // string.
                    case ALL_SHADES_FAMILIES_WITH_INCLUSION: {
                        values.put(i, processedData.asThemeItems(DataToProcess.ALL_THEME_ITEMS).shadeFamilies());
                        // For the pre computation means that we have to decide by either using exclusion or inclusion first...
                        // We have this information with the StringFieldContent enum we just received
                        stringFieldContentsRequiringPreComputation.put(i, stringFieldConfiguration.stringContent);
                        break;
                    }
                    case SHADE_CATEGORIES: {
                        // MY_THEME_ITEMS is the item's own theme items, the same object
                        // refreshSelection uses for shade references.
                        values.put(i, processedData.asThemeItems(DataToProcess.MY_THEME_ITEMS).shadeCategories());
                        break;
                    }
                    case SHADE_CATEGORIES_WITH_EXCLUSION: // No break on purpose
                    case SHADE_CATEGORIES_WITH_INCLUSION: {
                        values.put(i, processedData.asThemeItems(DataToProcess.MY_THEME_ITEMS).shadeCategories());
                        // For the pre computation means that we have to decide by either using exclusion or inclusion first...
                        // We have this information with the StringFieldContent enum we just received
                        stringFieldContentsRequiringPreComputation.put(i, stringFieldConfiguration.stringContent);
                        break;
                    }
                    case TARGET_REFERENCE: {
                        // An empty string rather than null is stored without a parent, so a
                        // candidate that sets this field is still compared by its operator instead
                        // of failing outright.
                        Optional<? extends Modifiable> parentModifiable = optionable.parentModifiable();
                        if (parentModifiable.isPresent()) {
                            values.put(i, parentModifiable.get().rawReference());
                        } else {
                            values.put(i, "");
                        }
                        break;
                    }
                    case PARENT_SHADES_CATEGORIES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.PARENT_THEME_ITEMS).shadeCategories());
                        break;
                    }
                    case PARENT_SHADES_REFERENCES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.PARENT_THEME_ITEMS).shadeReferences());
                        break;
                    }
                    case PARENT_SHADES_FAMILIES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.PARENT_THEME_ITEMS).shadeFamilies());
                        break;
                    }
                    case STRUCTURE_SHADE_REFERENCES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS).shadeReferences());
                        break;
                    }
                    case STRUCTURE_SHADE_CATEGORIES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS).shadeCategories());
                        break;
                    }
                    case STRUCTURE_SHADE_FAMILIES: {
                        values.put(i, processedData.asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS).shadeFamilies());
                        break;
                    }
                    case FURNITURE_REFERENCE: {
                        // The furniture's reference is stored as it is, without trimming or
                        // joining.
                        values.put(i, optionable.linkedFurniture().reference());
                        break;
                    }
                    case EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES: {
                        // NO_CANDIDATES_THEME_ITEMS leaves out other optionables that have their
                        // own candidates.
                        values.put(i, processedData.asThemeItems(DataToProcess.NO_CANDIDATES_THEME_ITEMS).shadeCategories());
                        break;
                    }
                    case ZONE_EXCLUSION:
                    // These contents get an empty string, and refreshSelection prepares no data
                    // for them.
                    case ZONE_INCLUSION: {
                        values.put(i, "");
                        break;
                    }
                    default: {
                        // Any other string content throws, so a new content needs a case here and
                        // a data mapping in refreshSelection.
                        throw new IllegalArgumentException("Unsupported string content : " + stringFieldConfiguration.stringContent);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Returns null for an empty set. Otherwise entries are trimmed into a new sorted set, which
     * also merges entries equal after trimming, and joined with '|'; e.g. {"b ", "a", "a "} gives
     * "a|b".
     */
    public static String joinSortedStrings(SortedSet<String> strings) {
        if (strings.isEmpty()) {
            return null;
        }
        SortedSet<String> formattedStrings = new TreeSet<>();
        for (String reference : strings) {
            formattedStrings.add(reference.trim());
        }
        return Joiner.on('|').join(formattedStrings);
    }

    /**
     * Classic operators go to classicOperatorResult. For the rest, the second argument must
     * contain or start with the first; the type check covers only the first argument, and a
     * non-String second argument throws ClassCastException at the cast.
     */
    public static <T extends Comparable<T>> boolean operatorResult(T fieldValue, T candidateValue, Catalog.OptionConfiguration.Operator operator) {
        if (operator.isClassic()) {
            return classicOperatorResult(fieldValue, candidateValue, operator);
        }
        switch (operator) {
            case CONTAINS_WITH_HIGHEST_PRICE: // No break
            // Both CONTAINS variants run the same test here; the highest-price part is read in
            // refreshSelection through chooseHighestPrice.
            case CONTAINS: {
                if (!fieldValue.getClass().equals(String.class)) {
                    throw new IllegalArgumentException("\"contains (with highest price)\" operator requires a string input, received " + fieldValue.getClass().getSimpleName());
                }
                return ((String) candidateValue).contains(((String) fieldValue));
            }
            case STARTS_WITH: {
                if (!fieldValue.getClass().equals(String.class)) {
                    throw new IllegalArgumentException("\"starts with\" operator requires a string input, received " + fieldValue.getClass().getSimpleName());
                }
                // Example: candidate "CAT" matches computed "CAT-A|CAT-B" but not "A-CAT".
                return ((String) candidateValue).startsWith((String) fieldValue);
            }
        }
        // Reached by any non-classic operator without a case above.
        throw new IllegalArgumentException("Unsupported operator : " + operator.name());
    }

    /**
     * Returns the furniture option a shade part would give when applied, or null. Null comes back
     * when the flag is off, when there is no furniture or it has no candidates, when the part is
     * not a shade, when no string field is impactedByShades, or when the shade has no parent
     * target.
     */
    public static Option optionMatching(Configuration configuration, BasePart<?> part) {
        if (ModelConfiguration.linkShadePriceToFurnitureOption) {
            boolean isOptionDependsOnlyOnFurniture = true;
            if (!configuration.hasFurniture() || !configuration.furniture().optionManager().hasCandidates()) {
                return null;
            }
            // For any other part type the flag stays true and the method returns null before
            // copying.
            if (part.partType().equals(ModelType.shade)) {
                final Catalog catalog = configuration.requireCatalog();
                for (Catalog.OptionConfiguration.StringFieldConfiguration string : catalog.optionConfiguration().stringConfigurations()) {
                    if (string.stringContent.impactedByShades) {
                        isOptionDependsOnlyOnFurniture = false;
                    }
                }
            }
            if (isOptionDependsOnlyOnFurniture) {
                return null;
            }

            // Here we have to remove previous shades if any.
            final Configuration cloneConfiguration = configuration.copy();

            switch (part.partType()) {
                case shade: {
                    Optional<BaseTarget> optionalTarget = ((BasePart<?>) part).<BaseTarget>parentTarget();
                    if (optionalTarget.isPresent()) {

                        // With autoApplyEverywhere, every shade in the copy with the same
                        // compatibility targetId is removed, so the new shade replaces them in the
                        // selection.
                        if (optionalTarget.get().autoApplyEverywhere()) {
                            final long targetIdToMatch = part.relationship().compatibility().targetId;
                            // We have to remove all shades of this target.
                            final List<Shade> shadesToBeRemoved = new ArrayList<>();
                            // Shades are gathered first and removed afterwards, so shades() is not
                            // changed while it is iterated.
                            for (Shade cloneShade : cloneConfiguration.shades().values()) {
                                if (cloneShade.relationship().compatibility().targetId == targetIdToMatch) {
                                    shadesToBeRemoved.add(cloneShade);
                                }
                            }
                            for (Shade shade : shadesToBeRemoved) {
                                cloneConfiguration.removeShade(shade);
                            }
                        }
                        // A copy of the shade is stored, then the copy's furniture selection is
                        // recomputed as refreshSelection would with the shade applied.
                        cloneConfiguration.storeDisplayedPart(((Shade) part).copy());
                        cloneConfiguration.furniture().optionManager().refreshSelection();
                        return cloneConfiguration.furniture().optionManager().selected();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds, for one candidate, the value map the string checks use. Each recorded base field is
     * replaced by its theme-item string filtered with the zone pattern that the candidate holds in
     * the next field.
     */
    private void preComputeStrings(Candidate candidate, Map<Integer, Catalog.OptionConfiguration.StringFieldContent> stringFieldContentsRequiringPreComputation, ProcessedData processedData, Map<Integer, String> originalContents,
            Map<Integer, String> modifiableContents) {
        // The same output map is reused across candidates, so all raw values are copied in first
        // to overwrite the previous candidate's filtered entries.
        modifiableContents.putAll(originalContents);
        for (Map.Entry<Integer, Catalog.OptionConfiguration.StringFieldContent> stringFieldWithPreComputingRequired : stringFieldContentsRequiringPreComputation.entrySet()) {
            DataToProcess dataToProcess = null;
            boolean handleExclusion = false;
            boolean handleInclusion = false;
            boolean getFamily = true;

            switch (stringFieldWithPreComputingRequired.getValue()) {
                // Falls through: the exclusion content sets only handleExclusion, since the
                // inclusion test below fails for it; families are read from ALL_THEME_ITEMS.
                case ALL_SHADES_FAMILIES_WITH_EXCLUSION: {
                    handleExclusion = true;
                }
                case ALL_SHADES_FAMILIES_WITH_INCLUSION: {
                    if (stringFieldWithPreComputingRequired.getValue() == Catalog.OptionConfiguration.StringFieldContent.ALL_SHADES_FAMILIES_WITH_INCLUSION) {
                        handleInclusion = true;
                    }
                    dataToProcess = DataToProcess.ALL_THEME_ITEMS;
                    break;
                }
                // Falls through the same way: the inclusion content sets only handleInclusion, and
                // categories are read from MY_THEME_ITEMS.
                case SHADE_CATEGORIES_WITH_INCLUSION: {
                    handleInclusion = true;
                }
                case SHADE_CATEGORIES_WITH_EXCLUSION: {
                    if (stringFieldWithPreComputingRequired.getValue() == Catalog.OptionConfiguration.StringFieldContent.SHADE_CATEGORIES_WITH_EXCLUSION) {
                        handleExclusion = true;
                    }
                    getFamily = false;
                    dataToProcess = DataToProcess.MY_THEME_ITEMS;
                    break;
                }
                default: {
                    // Only the four inclusion and exclusion contents are recorded by
                    // computeStringValues, so this throws only if the two methods fall out of
                    // step.
                    throw new IllegalArgumentException(stringFieldWithPreComputingRequired.getValue() + " is not a supported pre computation !");
                }
            }

            // The field right after the base field holds the inclusion or exclusion value
            final int baseFieldId = stringFieldWithPreComputingRequired.getKey();
            // A base at field 5 makes stringValue(6) throw IllegalArgumentException, so these
            // contents must sit on fields 1 to 4. A null pattern means no filtering.
            final int fieldWithExclusionId = baseFieldId + 1;
            final String referenceToExclude = candidate.params.stringValue(fieldWithExclusionId);

            // Exactly one of exclusion and inclusion is non-null, and only when the candidate has
            // a pattern.
            final String exclusion = handleExclusion ? referenceToExclude : null;
            final String inclusion = handleInclusion ? referenceToExclude : null;

            final ThemeItems baseItems = processedData.asThemeItems(dataToProcess);

            // Example: base field 2 with SHADE_CATEGORIES_WITH_EXCLUSION and candidate string3 "X"
            // gives the categories of every zone that does not match "X". Results are cached per
            // pattern in the ThemeItems.
            modifiableContents.put(baseFieldId, getFamily ? baseItems.shadeFamilies(inclusion, exclusion) : baseItems.shadeCategories(inclusion, exclusion));
            // The candidate's own pattern becomes the value of the following field, and every
            // supported operator accepts a string compared with itself, so that field passes for
            // this candidate.
            modifiableContents.put(fieldWithExclusionId, referenceToExclude);
        }
    }

    /**
     * Returns currentSelectedOption unchanged for an empty set; refreshSelection passes
     * DEFAULT_OPTION there.
     */
    public static Option selectOption(Set<Option> chosenCandidates, Option currentSelectedOption, boolean keepHighestPriceOption) {
        // retrieve the matching one with highest price
        if (!chosenCandidates.isEmpty()) {
            if (keepHighestPriceOption && chosenCandidates.size() > 1) {
                Option bestPX = null;
                for (Option candidate : chosenCandidates) {
                    // Replaces only when compareNullSafe returns exactly -1, so among equal prices
                    // the first option in HashSet iteration order is kept; null ordering is left
                    // to compareNullSafe.
                    if (bestPX == null || CommonUtils.compareNullSafe(bestPX.price(null), candidate.price(null)) == -1) {
                        bestPX = candidate;
                    }
                }
                if (bestPX != null) {
                    currentSelectedOption = bestPX;
                }
            } else {
                // Without the highest-price mode refreshSelection stops at the first match, so the
                // set holds one option; with that mode and a single option, that one is taken.
                currentSelectedOption = chosenCandidates.iterator().next();

            }
        }
        return currentSelectedOption;
    }

    /**
     * Collects shade items keyed by target. An item in a configuration, or a shade, reads the
     * shades actually on it; any other item reads its theme instance per zone. A null optionable
     * gives an empty ThemeItems.
     */
    public static ThemeItems themeItemsOf(Optionable optionable) {
        final ThemeItems result = new ThemeItems();
        if (optionable != null) {
            if (optionable.isInConfiguration() || optionable.optionableType().equals(ModelType.shade)) {
                Iterable<Shade> linkedShades = optionable.shadesOnItem();
                for (Shade firstShade : linkedShades) {
                    final Optional<BaseTarget> target = firstShade.parentTarget();
                    // Shades without a parent target are skipped because items are grouped by
                    // target.
                    if (target.isPresent()) {
                        result.add(target.get(), BaseThemeInstance.ThemeItem.of(firstShade));
                    }
                }
            } else {
                Optional<ThemeInstance> maybeThemeInstance = optionable.themeInstance();
                long parentModifiableId = 0L;
                // Modifiables pass idAsParent to itemOnTarget; other optionables pass -1.
                if (optionable instanceof Modifiable) {
                    parentModifiableId = ((Modifiable) optionable).idAsParent();
                } else {
                    parentModifiableId = -1L;
                }
                if (maybeThemeInstance.isPresent()) {
                    for (Zone z : optionable.zones()) {
                        Optional<BaseThemeInstance.ThemeItem> item = maybeThemeInstance.get().itemOnTarget(z, parentModifiableId);
                        // Items with an empty raw reference are skipped, so zones without a shade
                        // add nothing.
                        if (item.isPresent() && !item.get().rawReference().isEmpty()) {
                            result.add(z, item.get());
                        }
                    }
                }

            }
        }
        return result;
    }

    /**
     * Must be called before initialize. If the public list was set to null, the given list itself
     * is adopted, so later changes to either list affect both.
     */
    public final void addCandidates(List<Candidate> cs) {
        if (isInitialized) {
            throw new IllegalStateException("Cannot add candidates to an already initialized manager !");
        }
        if (candidates == null) {
            candidates = cs;
        } else {
            candidates.addAll(cs);
        }
    }

    /**
     * Replaces the target's candidates with this manager's Candidate objects, which are shared
     * rather than copied, and shares the selected Option; the target keeps its own optionable.
     */
    public final void copyIn(OptionManager target) {
        target.candidates.clear();
        target.candidates.addAll(candidates);
        target.selectedOption = selectedOption;
        target.isInitialized = isInitialized;
    }

    public final boolean hasCandidates() {
        return !candidates.isEmpty();
    }

    /**
     * Sorts by Candidate.compareTo, i.e. OptionParams then Option, which fixes which match wins
     * when refreshSelection stops at the first.
     */
    public final void initialize() {
        isInitialized = true;
        Collections.sort(candidates);
    }

    public final boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Recomputes selectedOption for the current state of the optionable. The work runs in order:
     * build the item's shade-reference string, prepare only the theme items that configured string
     * fields read, compute raw string and number values, then filter candidates. The chosen option
     * then goes through the extra actions.
     */
    public final void refreshSelection() {
        Set<Option> possibleCandidates = new HashSet<>();
        boolean keepHighestPriceOption = false;
        selectedOption = DEFAULT_OPTION;
        ThemeItems myThemeItems = themeItemsOf(optionable);
        // Example: items with references "B " and "A" give "A|B", which candidates'
        // shadeReferences must equal exactly.
        SortedSet<String> shadeReferences = new TreeSet<>();
        for (BaseThemeInstance.ThemeItem themeItem : myThemeItems.all) {
            shadeReferences.add(themeItem.rawReference());
        }
        final String myShadeReferences = joinSortedStrings(shadeReferences);
        Set<DataToProcess> dataToProcess = new HashSet<>();

        // Without a catalog no data is prepared and both value maps are empty, so only candidates
        // with no string and no number criteria can match.
        if (optionable.catalog() != null) {
        for (Catalog.OptionConfiguration.StringFieldConfiguration string : optionable.catalog().optionConfiguration().stringConfigurations()) {
            // Each content is mapped to the ThemeItems type computeStringValues will read for it;
            // the two switches must stay in step, or asThemeItems returns null there.
            switch (string.stringContent) {
                case ZONE_EXCLUSION: // No break
                case ZONE_INCLUSION: {
                    // No data to compute
                    break;
                }
                case EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES: {
                    dataToProcess.add(DataToProcess.NO_CANDIDATES_THEME_ITEMS);
                    break;
                }
                case STRUCTURE_SHADE_REFERENCES:
                case STRUCTURE_SHADE_CATEGORIES:
                case STRUCTURE_SHADE_FAMILIES: {
                    dataToProcess.add(DataToProcess.STRUCTURE_THEME_ITEMS);
                    break;
                }
                case PARENT_SHADES_REFERENCES:
                case PARENT_SHADES_CATEGORIES:
                case PARENT_SHADES_FAMILIES: {
                    dataToProcess.add(DataToProcess.PARENT_THEME_ITEMS);
                    break;
                }
                case ALL_SHADES_FAMILIES_WITH_EXCLUSION:
                case ALL_SHADES_FAMILIES_WITH_INCLUSION:
                case ALL_SHADES_REFERENCES:
                case ALL_SHADES_CATEGORIES:
                case ALL_SHADES_FAMILIES: {
                    dataToProcess.add(DataToProcess.ALL_THEME_ITEMS);
                    break;
                }
                case SHADE_CATEGORIES:
                case SHADE_CATEGORIES_WITH_EXCLUSION:
                case SHADE_CATEGORIES_WITH_INCLUSION: {
                    dataToProcess.add(DataToProcess.MY_THEME_ITEMS);
                    break;
                }
                default:
                    break;
            }
            // A single field whose operator chooses the highest price switches the whole selection
            // to highest-price mode.
            if (string.operator.chooseHighestPrice()) {
                keepHighestPriceOption = true;
            }
        }
        }

        ProcessedData processedData = new ProcessedData();
        // Only the needed types are built, and each ThemeItems is complete before any string is
        // read from it, which its cache relies on.
        for (DataToProcess dataType : dataToProcess) {

            switch (dataType) {
                case MY_THEME_ITEMS: {
                    processedData.put(dataType, myThemeItems);
                    break;
                }
                case STRUCTURE_THEME_ITEMS: {
                    processedData.put(dataType, themeItemsOf(optionable.linkedFurniture()));
                    break;
                }
                case PARENT_THEME_ITEMS: {
                    processedData.put(dataType, themeItemsOf(optionable.parentOptionable().orNull()));
                    break;
                }
                case ALL_THEME_ITEMS: {
                    final Set<Optionable> allOptionables;
                    // Furniture gathers every optionable in its configuration; any other item uses
                    // only itself.
                    if (optionable.optionableType().equals(ModelType.furniture)) {
                        allOptionables = optionable.optionablesInConfig();
                    } else {
                        Optionable[] optionables = {optionable};
                        allOptionables = Sets.newHashSetWithExpectedSize(optionables.length);
                        Collections.addAll(allOptionables, optionables);
                    }
                    ThemeItems myOptionAndAllLinkedTargetsShades = new ThemeItems();
                    for (Optionable o : allOptionables) {
                        myOptionAndAllLinkedTargetsShades.add(OptionManager.themeItemsOf(o));
                    }
                    processedData.put(dataType, myOptionAndAllLinkedTargetsShades);

                    break;
                }
                case NO_CANDIDATES_THEME_ITEMS: {
                    final Set<Optionable> allOptionables;
                    if (optionable.optionableType().equals(ModelType.furniture)) {
                        allOptionables = optionable.optionablesInConfig();
                    } else {
                        Optionable[] optionables = {optionable};
                        allOptionables = Sets.newHashSetWithExpectedSize(optionables.length);
                        Collections.addAll(allOptionables, optionables);
                    }
                    ThemeItems noCandidatesOtherShades = new ThemeItems();
                    for (Optionable o : allOptionables) {
                        // We skip optionables which are candidates of another option
                        if (o == optionable || o.optionManager().candidates.isEmpty()) {
                            // The item itself is always included, even when it has candidates.
                            noCandidatesOtherShades.add(OptionManager.themeItemsOf(o));
                        }
                    }
                    processedData.put(dataType, noCandidatesOtherShades);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unsupported data to process " + dataToProcess);
                }
            }
        }

        final Optional<FurnitureVariant> variant = optionable.furnitureVariant();
        // Null when the item has no furniture variant; candidates with a variant are then all
        // skipped.
        final String myFurnitureVariant = variant.isPresent() ? variant.get().reference() : null;
        Map<Integer, Catalog.OptionConfiguration.StringFieldContent> stringFieldContentsRequiringPreComputation = new HashMap<>();

        // Filled as a side effect with the fields needing per-candidate filtering.
        final Map<Integer, String> rawValuesToApply = computeStringValues(optionable, processedData, stringFieldContentsRequiringPreComputation);
        final Map<Integer, String> preComputedValuesToApply = new HashMap<>(rawValuesToApply.size());

        final Map<Integer, Double> numberValuesToApply = computeNumberValues(optionable);
        for (Candidate candidate : candidates) {
            final String candidateVariant = candidate.params.variant;
            // A null candidate variant accepts any item; otherwise it must equal the item's
            // variant exactly.
            if (candidateVariant != null) {
                if (!candidateVariant.equals(myFurnitureVariant)) {
                    continue;
                }
            }
            final String candidateShadesReferences = candidate.params.shadeReferences;
            // A null candidate shade string accepts any shades; otherwise it must equal the item's
            // sorted, '|'-joined references exactly.
            if (candidateShadesReferences != null) {
                if (!candidateShadesReferences.equals(myShadeReferences)) {
                    continue;
                }
            }
            preComputeStrings(candidate, stringFieldContentsRequiringPreComputation, processedData, rawValuesToApply, preComputedValuesToApply);

            // String checks run first; the number check runs only when they pass.
            if (areStringFieldsValid(candidate.params, preComputedValuesToApply) && areNumberFieldsValid(candidate.params, numberValuesToApply)) {
                possibleCandidates.add(candidate.option);
                // Without highest-price mode the first match in sorted order is final.
                if (!keepHighestPriceOption) {
                    break; // Exit the for loop
                }
            }
        }
        selectedOption = OptionManager.selectOption(possibleCandidates, selectedOption, keepHighestPriceOption);

        // Runs for every result, including the shared DEFAULT_OPTION, before any extra action
        // modifies the price.
        selectedOption.resetModifications();

        // Extra actions apply only when a real option was chosen.
        if (selectedOption != DEFAULT_OPTION) {
            // We proceed to some extra actions
            if (optionable.catalog() == null) {
                return;
            }
            for (Catalog.OptionConfiguration.ExtraAction extraAction : optionable.catalog().optionConfiguration().allExtraActions()) {
                // Price and ecotax are read fresh for each extra action.
                BigDecimal price = selectedOption.price(null);
                BigDecimal ecotax = selectedOption.ecotax(null);
                // The single supported action divides the price, and the ecotax when present, by
                // the number of shades on the parent optionable that have candidates. Example:
                // price 100 with 3 such shades gives 33.333 (3 decimals, half-even). It is skipped
                // without a price, a parent or such shades.
                switch (extraAction) {
                    case CHATEAUDAX_PRICE_MODIFIER: {
                        if (price == null) {
                            // continue inside the switch moves on to the next extra action.
                            continue;
                        }
                        final Optional<? extends Optionable> optionalOptionable = this.optionable.parentOptionable();
                        if (!optionalOptionable.isPresent()) {
                            continue;
                        }
                        int shadeCount = 0;
                        for (Shade c : optionalOptionable.get().shadesOnItem()) {
                            if (c.optionManager().hasCandidates()) {
                                shadeCount++;
                            }
                        }
                        if (shadeCount <= 0) {
                            continue;
                        }
                        final BigDecimal shadeCountBigDecimal = BigDecimal.valueOf(shadeCount);
                        selectedOption.modifyPrice(price.divide(shadeCountBigDecimal, 3, BigDecimal.ROUND_HALF_EVEN));
                        if (ecotax == null) {
                            continue;
                        }
                        selectedOption.modifyEcotax(ecotax.divide(shadeCountBigDecimal, 3, BigDecimal.ROUND_HALF_EVEN));
                        break;
                    }
                    default: {
                        // Any other extra action throws, so a new action needs a case here.
                        throw new IllegalArgumentException("Unsupported extra action : " + extraAction);
                    }
                }
            }

        }
    }

    public final Option selected() {
        return selectedOption;
    }

    /**
     * Pairs an Option with the criteria that select it; equality, hashing and ordering cover both
     * parts.
     */
    public static final class Candidate implements Comparable<Candidate>, Serializable {
        public final Option option;
        public final OptionManager.OptionParams params;

        public Candidate(Option option, OptionParams params) {
            this.option = option;
            this.params = params;
        }

        @Override
        public boolean equals(Object o) {
            // Requires the exact class, so subclasses are never equal.
            if (o == null || o.getClass() != Candidate.class) {
                return false;
            }
            Candidate candidate = (Candidate) o;
            if (!CommonUtils.equalsNullSafe(params, candidate.params)) {
                return false;
            }
            return (CommonUtils.equalsNullSafe(option, candidate.option));
        }

        @Override
        public int hashCode() {
            int hashcode = CommonUtils.hashCombine(0, params);
            hashcode = CommonUtils.hashCombine(hashcode, option);
            return hashcode;
        }

        @Override
        public int compareTo(Candidate other) {
            // Orders by params first, so candidates with the same criteria are then ordered by
            // Option.
            int result = params.compareTo(other.params);
            if (result == 0) {
                result = option.compareTo(other.option);
            }
            return result;
        }
    }

    /**
     * Holds the criteria of one candidate: a null field sets no constraint, and variant and
     * shadeReferences are compared by exact equality in refreshSelection.
     */
    public static class OptionParams implements Comparable<OptionParams>, Serializable {
        public final long itemId;
        public String variant;
        public String shadeReferences;
        public String string1;
        public String string2;
        public String string3;
        public String string4;
        public String string5;
        public Double number1;
        public Double number2;
        public Double number3;
        public Double number4;
        public Double number5;
        /**
         * Filled on the first hashCode call and not recomputed, so the public fields must not
         * change after that or equals and hash-based collections see the old value.
         */
        public Integer cachedHashcode;

        public OptionParams(long itemId) {
            this.itemId = itemId;
        }

        /**
         * Maps field ids 1 to 5 onto number1..number5; any other id throws.
         */
        private Double numberValue(int fieldId) {
            switch (fieldId) {
                case 1:
                    return number1;
                case 2:
                    return number2;
                case 3:
                    return number3;
                case 4:
                    return number4;
                case 5:
                    return number5;
                default:
                    throw new IllegalArgumentException("Unsupported number field id : " + fieldId);
            }
        }

        /**
         * Maps field ids 1 to 5 onto string1..string5; any other id throws, which is what limits
         * inclusion and exclusion bases to fields 1 to 4.
         */
        private String stringValue(int fieldId) {
            switch (fieldId) {
                case 1:
                    return this.string1;
                case 2:
                    return this.string2;
                case 3:
                    return this.string3;
                case 4:
                    return this.string4;
                case 5:
                    return this.string5;
                default:
                    throw new IllegalArgumentException("Unsupported string field id : " + fieldId);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || o.getClass() != OptionParams.class) {
                return false;
            }
            OptionParams params = (OptionParams) o;
            // The cached hash codes are compared first as a quick rejection before every field is
            // checked.
            if (!CommonUtils.equalsNullSafe(hashCode(), params.hashCode())) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(itemId, params.itemId)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(variant, params.variant)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(shadeReferences, params.shadeReferences)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(string1, params.string1)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(string2, params.string2)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(string3, params.string3)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(string4, params.string4)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(string5, params.string5)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(number1, params.number1)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(number2, params.number2)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(number3, params.number3)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(number4, params.number4)) {
                return false;
            }
            if (!CommonUtils.equalsNullSafe(number5, params.number5)) {
                return false;
            }
            return true;
        }

        @SuppressWarnings("MagicNumber")
        @Override
        public int hashCode() {
            // Combines all fields except cachedHashcode in a fixed order.
            if (cachedHashcode == null) {
                int hashcode = 0;
                hashcode = CommonUtils.hashCombine(hashcode, itemId);
                hashcode = CommonUtils.hashCombine(hashcode, variant);
                hashcode = CommonUtils.hashCombine(hashcode, shadeReferences);
                hashcode = CommonUtils.hashCombine(hashcode, string1);
                hashcode = CommonUtils.hashCombine(hashcode, string2);
                hashcode = CommonUtils.hashCombine(hashcode, string3);
                hashcode = CommonUtils.hashCombine(hashcode, string4);
                hashcode = CommonUtils.hashCombine(hashcode, string5);
                hashcode = CommonUtils.hashCombine(hashcode, number1);
                hashcode = CommonUtils.hashCombine(hashcode, number2);
                hashcode = CommonUtils.hashCombine(hashcode, number3);
                hashcode = CommonUtils.hashCombine(hashcode, number4);
                hashcode = CommonUtils.hashCombine(hashcode, number5);
                cachedHashcode = hashcode;
            }
            return cachedHashcode;
        }

        @Override
        public int compareTo(OptionParams other) {
            // Orders by itemId, then variant and shadeReferences, then strings 1 to 5 and numbers
            // 1 to 5; null handling is left to compareNullSafe.
            int result = CommonUtils.compareNullSafe(itemId, other.itemId);
            if (result == 0) {
                result = CommonUtils.compareNullSafe(variant, other.variant);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(shadeReferences, other.shadeReferences);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(string1, other.string1);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(string2, other.string2);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(string3, other.string3);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(string4, other.string4);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(string5, other.string5);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(number1, other.number1);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(number2, other.number2);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(number3, other.number3);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(number4, other.number4);
            }
            if (result == 0) {
                result = CommonUtils.compareNullSafe(number5, other.number5);
            }
            return result;
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static class ThemeItems {
        public static final String CATEGORIES = "categories";
        public static final String FAMILIES = "families";
        public static final String REFERENCES = "references";
        /**
         * Keys must be Zone instances when strings are read, since shadeInfo casts each key to
         * Zone.
         */
        public final Map<BaseTarget, Set<BaseThemeInstance.ThemeItem>> themeItems = new HashMap<>();
        /**
         * Union of the items of all targets; refreshSelection reads it for the item's raw
         * references.
         */
        public final Set<BaseThemeInstance.ThemeItem> all = new HashSet<>();
        /**
         * Cache keyed by type, then by the (inclusion, exclusion) pair; null results are cached
         * too.
         */
        public final Map<String, Map<Pair2<String, String>, String>> cachedResults = new HashMap<>();

        private ThemeItems() {
        }

        /**
         * Creates the target's set on first use and keeps all in step with the per-target sets.
         */
        private void add(BaseTarget z, BaseThemeInstance.ThemeItem item) {
            Set<BaseThemeInstance.ThemeItem> zoneItems = themeItems.get(z);
            if (zoneItems == null) {
                zoneItems = new HashSet<>();
                themeItems.put(z, zoneItems);
            }
            zoneItems.add(item);
            all.add(item);
        }

        private boolean isEmpty() {
            return all.isEmpty();
        }

        private String shadeCategories() {
            return shadeCategories(null, null);
        }

        private String shadeFamilies() {
            return shadeInfo(FAMILIES, null, null);
        }

        /**
         * Returns null when there are no targets. Otherwise it builds the requested string from
         * zones that pass three tests: the overridable setting, an inclusion pattern when given,
         * and no match for an exclusion pattern when given. Example: zone A with family "Oak" and
         * zone B with family "Ash", exclusion matching B, gives "Oak".
         */
        private String shadeInfo(String type, String inclusionString, String exclusionString) {
            if (themeItems.isEmpty()) {
                return null;
            }
            Map<Pair2<String, String>, String> results = cachedResults.get(type);
            if (results == null) {
                results = new HashMap<>();
                cachedResults.put(type, results);
            }
            Pair2<String, String> inclusionAndExclusionKey = new Pair2<>(inclusionString, exclusionString);
            String result;
            if (results.containsKey(inclusionAndExclusionKey)) {
                result = results.get(inclusionAndExclusionKey);
            } else {
                SortedSet<String> data = new TreeSet<>();
                for (Map.Entry<BaseTarget, Set<BaseThemeInstance.ThemeItem>> entry : themeItems.entrySet()) {
                    Zone zone = (Zone) entry.getKey();
                    // With ignoreNonOverridableZoneForPrice set, non-overridable zones are left
                    // out entirely.
                    if (!(ModelConfiguration.ignoreNonOverridableZoneForPrice && !zone.overridable())) {
                        if (inclusionString == null || zone.matches(inclusionString)) {
                            //noinspection ConstantConditions
                            if (exclusionString == null || !zone.matches(exclusionString)) {
                                for (BaseThemeInstance.ThemeItem item : entry.getValue()) {
                                    switch (type) {
                                        case CATEGORIES: {
                                            data.addAll(item.categories());
                                            break;
                                        }
                                        case FAMILIES: {
                                            final String family = item.family();
                                            // Empty families are skipped, so a zone with no family
                                            // adds nothing.
                                            if (!family.isEmpty()) {
                                                data.add(family);
                                            }
                                            break;
                                        }
                                        case REFERENCES: {
                                            data.add(item.rawReference());
                                            break;
                                        }
                                        default: {
                                            throw new IllegalArgumentException("Unsupported type " + type);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No matching data gives null, and that null is cached by the same key.
                result = joinSortedStrings(data);
                results.put(inclusionAndExclusionKey, result);
            }
            return result;
        }

        private String shadeReferences() {
            return shadeInfo(REFERENCES, null, null);
        }

        private String shadeCategories(String inclusionString, String exclusionString) {
            return shadeInfo(CATEGORIES, inclusionString, exclusionString);
        }

        private String shadeFamilies(String inclusionString, String exclusionString) {
            return shadeInfo(FAMILIES, inclusionString, exclusionString);
        }

        /**
         * Merges another ThemeItems in. A target not present yet takes the other object's set
         * itself, so later additions for that target also change the other object's set.
         */
        private void add(ThemeItems otherThemeItems) {
            all.addAll(otherThemeItems.all);
            for (Map.Entry<BaseTarget, Set<BaseThemeInstance.ThemeItem>> themeItemsForTarget : otherThemeItems.themeItems.entrySet()) {
                final Set<BaseThemeInstance.ThemeItem> items = themeItems.get(themeItemsForTarget.getKey());
                if (items == null) {
                    themeItems.put(themeItemsForTarget.getKey(), themeItemsForTarget.getValue());
                } else {
                    items.addAll(themeItemsForTarget.getValue());
                }
            }
        }
    }

    /**
     * Holds the prepared data for one refreshSelection, keyed by type; asThemeItems casts without
     * a check, so every entry must be a ThemeItems.
     */
    public static class ProcessedData {
        public final Map<DataToProcess, Object> processedData = new HashMap<>();

        private ProcessedData() {
        }

        private ThemeItems asThemeItems(DataToProcess dataToProcess) {
            return (ThemeItems) processedData.get(dataToProcess);
        }

        private void put(DataToProcess dataToProcess, Object data) {
            processedData.put(dataToProcess, data);
        }
    }

    /**
     * Sources of theme items; refreshSelection builds only the types its configured string fields
     * need.
     */
    public enum DataToProcess {
        ALL_THEME_ITEMS,
        MY_THEME_ITEMS,
        PARENT_THEME_ITEMS,
        STRUCTURE_THEME_ITEMS,
        NO_CANDIDATES_THEME_ITEMS
    }
}
