/*
 * A tag kept locally, made of an id, a category string and a name. Equality and hashing use all
 * three fields, and the ordering runs by category, then name, then id. A tag built without an id
 * gets -1. ProjectTagCategory gives each kind of project tag the string kept in dbValue.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.interfaces.Tag;

import app.util.CommonUtils;

/** Entity representing a tag. */
public class LocalTag implements Tag, Comparable<LocalTag> {

    /** Project tags. */
    public enum ProjectTagCategory {
        CUSTOMER_NAME("customer_name"),
        USER_LOGIN("user_login"),
        CUSTOM("custom");

        public final String dbValue;

        ProjectTagCategory(final String dbValue) {
            this.dbValue = dbValue;
        }
    }

    // region Attributes
    // =============================================================================================

    public long id;

    /**
     * The category is fixed at construction, while id and name have setters. Changing either of
     * those alters equals and hashCode, so a tag should not be mutated while it is a key in a
     * hash-based collection.
     */
    public final String tagCategory;

    public String name;

    // endregion
    // region Accessors
    // =============================================================================================

    @Override
    public final long id() {
        return id;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    @Override
    public final String name() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String category() {
        return this.tagCategory;
    }

    // endregion
    // region Events
    // =============================================================================================

    public LocalTag(final long id, final String name, final String tagCategory) {
        this.id = id;
        this.tagCategory = tagCategory;
        this.name = name;
    }

    public LocalTag(final String name, final String tagCategory) {
        // Uses -1 as the id, so two such tags with the same category and name are equal.
        this(-1, name, tagCategory);
    }

    // endregion
    // region Object
    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = CommonUtils.hashCombine(hashCode, this.id);
        hashCode = CommonUtils.hashCombine(hashCode, this.tagCategory);
        hashCode = CommonUtils.hashCombine(hashCode, this.name);
        return hashCode;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The check is on the exact class, so subclasses never compare equal.
        if (obj == null || obj.getClass() != LocalTag.class) {
            return false;
        }
        final LocalTag otherObj = (LocalTag) obj;
        if (this.id != otherObj.id()) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(this.tagCategory, otherObj.tagCategory)) {
            return false;
        }
        return CommonUtils.equalsNullSafe(this.name, otherObj.name);
    }

    // endregion
    // region Comparable
    // =============================================================================================

    @Override
    public int compareTo(final LocalTag localTag) {
        // The category is compared first. For example, ("custom", "b") sorts before ("user_login",
        // "a").
        int retValue = CommonUtils.compareStrings(this.tagCategory, localTag.tagCategory);
        if (retValue == 0) {
            retValue = CommonUtils.compareStrings(this.name, localTag.name);
        }
        if (retValue == 0) {
            retValue = CommonUtils.compareNullSafe(this.id, localTag.id);
        }
        return retValue;
    }

    // endregion
}
