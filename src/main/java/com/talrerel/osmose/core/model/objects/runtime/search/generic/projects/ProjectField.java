/*
 * Describes one field of a project search: a generic Field keyed by SearchField values, plus a
 * position that orders fields. The constructor takes optional numeric bounds, while from passes
 * absent minimum and maximum values. Equality, hashing and ordering all include the position, so
 * two fields differing only in position are neither equal nor tied.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.project.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field;

import app.util.CommonUtils;

import java.math.BigDecimal;

public final class ProjectField extends Field<SearchField> {

	public final long position;

	public ProjectField(
			FieldType fieldType,
			FieldSearchType fieldSearchType,
			long position,
			Optional<SearchField> predefinedValue,
			Optional<BigDecimal> minValue,
			Optional<BigDecimal> maxValue) {
		super(fieldType, fieldSearchType, predefinedValue, minValue, maxValue);
		this.position = position;
	}

	public static ProjectField from(
			FieldType fieldType,
			FieldSearchType fieldSearchType,
			long position,
			Optional<SearchField> predefinedValue) {
		return new ProjectField(fieldType, fieldSearchType, position, predefinedValue, Optional.<BigDecimal>absent(),
				Optional.<BigDecimal>absent());
	}

	@Override
	public boolean equals(Object object) {
		if (!super.equals(object))
			return false;
		ProjectField typed = (ProjectField) object;
		if (!CommonUtils.equalsNullSafe(position, typed.position))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Position is mixed into the inherited hash so that objects equal under equals, which also
		// compares position, keep equal hashes.
		return CommonUtils.hashCombine(super.hashCode(), position);
	}

	/**
	 * @return <code>true</code> iff {@code price} is in the range [{@code numericMinValue}, {@code numericMaxValue}].
	 */
	public final boolean isValid(BigDecimal price) {
		// Bounds are inclusive: with a minimum of 10, a price of 5 fails here, while a price of
		// exactly 10 compares as 0 and passes.
		if (numericMinValue.isPresent() && numericMinValue.get().compareTo(price) > 0)
			return false;
		if (numericMaxValue.isPresent() && numericMaxValue.get().compareTo(price) < 0)
			return false;
		return true;
	}

	/**
	 * @return A comparison of the fields' positions; predefined data breaks ties.
	 */
	@Override
	public int compareTo(Field<SearchField> other) {
		// The cast throws ClassCastException if other is a Field that is not a ProjectField.
		int comparison = CommonUtils.compareNullSafe(position, ((ProjectField) other).position);
		if (comparison == 0) {
			comparison = comparePredefinedData(other);
		}
		return comparison;
	}
}
