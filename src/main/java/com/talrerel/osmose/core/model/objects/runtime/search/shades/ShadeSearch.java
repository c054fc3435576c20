package com.talrerel.osmose.core.model.objects.runtime.search.shades;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible to keep tracks of a user's selected shade search values.
 */
public class ShadeSearch implements Serializable {

	// categories Ids
	public List<Long> categoryIds;

	// search input values
	public final Map<Long, Set<Long>> selectedSearchTagIds = new HashMap<>();
	public Optional<String> currentSearchString = Optional.absent();
	public Optional<Long> sectionNumber = Optional.absent();

	/**
	 * The id of the "other shades" category, passed on to every output built by simplifiedOutput.
	 */
	public final long otherShadeCategoryId;

	public ShadeSearch(long otherShadeCategoryId) {
		this.otherShadeCategoryId = otherShadeCategoryId;
	}

	/**
	 * A group's set is created the first time a tag is added to it. Adding the same tag twice has
	 * no effect because the group holds a set.
	 */
	public void addTag(long tagGroup, long tagId) {
		Set<Long> currentGroupValues = selectedSearchTagIds.get(tagGroup);
		if (currentGroupValues == null) {
			currentGroupValues = new HashSet<Long>();
			selectedSearchTagIds.put(tagGroup, currentGroupValues);
		}
		currentGroupValues.add(tagId);
	}

	public Optional<String> currentSearchString() {
		return this.currentSearchString;
	}

	/**
	 * @return <code>true</code> if a tag is selected or a non-empty search string is set.
	 */
	public boolean isActive() {
		// A present but empty search string does not make the search active.
		return !selectedSearchTagIds.isEmpty() || (currentSearchString.isPresent() && !currentSearchString.get().isEmpty());
	}

	/**
	 * Removes a tag from the selected tags of a group; the group is dropped once it has no tag left.
	 *
	 * @param tagGroup The id of the tag group
	 * @param tagId    The id of the tag
	 */
	public void removeTag(long tagGroup, long tagId) {
		// An unknown group or tag is ignored. Removing a group once it is empty keeps isActive()
		// and selectedTagIds() from counting groups with no tags.
		final Set<Long> tagIds = selectedSearchTagIds.get(tagGroup);
		if (tagIds != null) {
			tagIds.remove(tagId);
			if (tagIds.isEmpty())
				selectedSearchTagIds.remove(tagGroup);
		}
	}

	/**
	 * Update the receiver in order to reset its current state.
	 */
	public void reset() {
		// Unlike resetUserValues(), this also clears the section and the categories.
		resetUserValues();
		sectionNumber = Optional.absent();
		// Null means no category was chosen, and simplifiedOutput passes that null through to the
		// output.
		categoryIds = null;
	}

	public void resetUserValues() {
		selectedSearchTagIds.clear();
		currentSearchString = Optional.absent();
	}

	/**
	 * @return All user-selected SearchTagIds, divided by group.
	 */
	public Optional<List<List<Long>>> selectedTagIds() {
		// Each group with at least one tag gives one inner list. Groups come in HashMap iteration
		// order, not insertion order. The result is absent rather than an empty list when nothing
		// is selected.
		final List<List<Long>> selected = new ArrayList<>();
		for (Map.Entry<Long, Set<Long>> tagIdsByGroupId : selectedSearchTagIds.entrySet()) {
			if (!tagIdsByGroupId.getValue().isEmpty())
				selected.add(Lists.newArrayList(tagIdsByGroupId.getValue()));
		}
		return selected.isEmpty() ? Optional.<List<List<Long>>>absent() : Optional.<List<List<Long>>>of(selected);
	}

	/**
	 * @return The list of all user-selected SearchTagIds, for a group.
	 */
	public List<Long> selectedTagIdsForGroup(long tagGroupId) {
		// Returns a new list, so changing it does not change the selection. An unknown group gives
		// an empty list.
		final List<Long> selected = new ArrayList<>();
		final Set<Long> tagIds = selectedSearchTagIds.get(tagGroupId);
		if (tagIds != null)
			selected.addAll(tagIds);
		return selected;
	}

	public void setSearchString(Optional<String> searchString) {
		this.currentSearchString = searchString;
	}

	public final void setSectionAndCategory(long selectedSection, long selectedCategory) {
		// Replaces any earlier categories with this single category.
		categoryIds = Lists.newArrayList(selectedCategory);
		sectionNumber = Optional.of(selectedSection);
	}

	public final ShadeSearchOutput simplifiedOutput() {
		final ShadeSearchOutput output = new ShadeSearchOutput(otherShadeCategoryId);
		output.tagIds = selectedTagIds();
		output.text = currentSearchString();
		// setCategoryIds splits the ids into the full list and the list of positive ids only.
		output.setCategoryIds(categoryIds);
		output.sectionNumber = sectionNumber;
		return output;
	}

	/**
	 * Simplified output of a {@link ShadeSearch}.
	 * "categoryIdsWithFakes" can contain fake (non-positive) ids, such as the "other shades" category id.
	 * The "categoryIds" field only contains the positive ids.
	 */
	public static class ShadeSearchOutput implements Serializable {

		// categories Ids
		public List<Long> categoryIdsWithFakes;
		public List<Long> categoryIds;
		public List<Long> shadeCategories;

		// search input values
		public Optional<List<List<Long>>> tagIds = Optional.absent();
		public Optional<String> text = Optional.absent();

		public Optional<Long> sectionNumber = Optional.absent();

		public final long otherShadeCategoryId;

		public static ShadeSearchOutput empty() {
			// Long.MIN_VALUE is used as the other-shades id here.
			return new ShadeSearchOutput(Long.MIN_VALUE);
		}

		public ShadeSearchOutput(long otherShadeCategoryId) {
			this.otherShadeCategoryId = otherShadeCategoryId;
		}

		// public interface :

		/**
		 * @param filterFakeCategories when true, only the positive category ids are returned
		 * @return The category ids, or null if none were set
		 */
		public final List<Long> categoryIds(boolean filterFakeCategories) {
			if (filterFakeCategories)
				return categoryIds; // this field was computed in a way like to filter out fakecategories
			return categoryIdsWithFakes;
		}

		public final boolean hasCategories(boolean filterFakeCategories) {
			if (filterFakeCategories)
				return categoryIds != null && !categoryIds.isEmpty();
			return categoryIdsWithFakes != null && !categoryIdsWithFakes.isEmpty();
		}

		public final boolean hasTags() {
			return tagIds.isPresent() && !tagIds.get().isEmpty();
		}

		public final boolean hasText() {
			return text.isPresent() && !text.get().isEmpty();
		}

		public final boolean matchesSection(long id) {
			// When no section is set, every section id matches.
			return !sectionNumber.isPresent() || sectionNumber.get() == id;
		}

		public final boolean onlyItemsWithoutCategories() {
			// True when the selected ids, fakes included, contain the other-shades category id.
			return categoryIdsWithFakes != null && categoryIdsWithFakes.contains(otherShadeCategoryId);
		}

		/**
		 * The unfiltered list is stored as given. The filtered list keeps only non-null positive
		 * ids, in order, and stays null when there are none. For example, [-1, 5, 0, 7] gives [5,
		 * 7], and [-1] leaves it null.
		 */
		public final void setCategoryIds(List<Long> categoryIds) {
			this.categoryIdsWithFakes = categoryIds;
			if (categoryIds != null) {
				for (Long id : categoryIds) {
					if (id != null && id > 0) {
						if (this.categoryIds == null)
							this.categoryIds = new ArrayList<>();
						this.categoryIds.add(id);
					}
				}
			}
		}

		public final List<List<Long>> tags() {
			// Check hasTags() first, because tagIds may be absent.
			return tagIds.get();
		}

		public final String text() {
			// Check hasText() first, because text may be absent.
			return this.text.get();
		}

	}

}
