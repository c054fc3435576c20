package com.talrerel.osmose.core.model.enums.cart;

/**
 * Categories of the sender form fields.
 */
public enum SenderFormCategory {
    /**
     * The block of an address.
     */
    ADDRESS,

    /**
     * The block of an email.
     */
    EMAIL,

    /**
     * The block of a name.
     */
    NAME,

    /**
     * The block of a phone.
     */
    PHONE,

    /**
     * The block concerning the project name.
     */
    PROJECT,

    /**
     * The block concerning the store choice.
     */
    STORE,

    /**
     * The block concerning the room.
     */
    ROOM,
}
