/*
 * Lists the sort orders for projects: date, name or price, each with an inversed counterpart.
 */
package com.talrerel.osmose.core.model.enums.project;

public enum ProjectSorting {
    DATE,
    DATE_INVERSED,
    NAME,
    NAME_INVERSED,
    PRICE,
    PRICE_INVERSED
}
