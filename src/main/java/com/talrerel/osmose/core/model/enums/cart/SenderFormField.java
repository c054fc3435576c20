/*
 * Lists the fields of the sender form, tagging each with the SenderFormCategory block it belongs
 * to and two flags that tell whether it is a predefined list or a numeric value.
 */
package com.talrerel.osmose.core.model.enums.cart;

public enum SenderFormField {
    // @formatter:off
    CITY (SenderFormCategory.ADDRESS, false, false),
    EMAIL (SenderFormCategory.EMAIL, false, false),
    FIRST_NAME (SenderFormCategory.NAME, false, false),
    LAST_NAME (SenderFormCategory.NAME, false, false),
    PHONE (SenderFormCategory.PHONE, false, false),
    PROJECT_NAME (SenderFormCategory.PROJECT, false, false),
    /**
     * STORE is the only field set as a predefined list, and ROOM_SURFACE below is the only numeric
     * one.
     */
    STORE (SenderFormCategory.STORE, true, false),
    STREET (SenderFormCategory.ADDRESS, false, false),
    ROOM_SURFACE (SenderFormCategory.ROOM, false, true),
    ZIPCODE (SenderFormCategory.ADDRESS, false, false);
    // @formatter:on

    /**
     * Category to which the field belongs.
     */
    public final
    SenderFormCategory category;

    /**
     * Whether the field is a predefined list.
     */
    public final
    boolean isPredefinedList;

    /**
     * Whether the field is a numeric value.
     */
    public final
    boolean isNumeric;

    /**
     * Arguments are stored unchanged in public final fields, so the category and flags are fixed
     * for each constant.
     */
    SenderFormField(
            SenderFormCategory formCategory,
            boolean isPredefinedList,
            boolean isNumeric
    ) {
        this.category = formCategory;
        this.isPredefinedList = isPredefinedList;
        this.isNumeric = isNumeric;
    }
}
