/*
 * Maps five SearchField constants to numbers in three ordinal-indexed tables, all filled once in
 * the static initializer. The same five constants get 1 to 5 in every table, but in a different
 * order each time.
 */
package app.projects.details;

import com.talrerel.osmose.core.model.enums.project.SearchField;

public final class SearchFieldSwitchMap {
    public static final int[] SWITCH_MAP_SEARCH_FIELD = new int[SearchField.values().length];
    public static final int[] SWITCH_MAP_SEARCH_FIELD_2;
    public static final int[] SWITCH_MAP_SEARCH_FIELD_3;

    static {
        SWITCH_MAP_SEARCH_FIELD[SearchField.CUSTOMER.ordinal()] = 1;
        SWITCH_MAP_SEARCH_FIELD[SearchField.CUSTOM_TAGS.ordinal()] = 2;
        SWITCH_MAP_SEARCH_FIELD[SearchField.NAME.ordinal()] = 3;
        SWITCH_MAP_SEARCH_FIELD[SearchField.USER_LOGIN.ordinal()] = 4;
        SWITCH_MAP_SEARCH_FIELD[SearchField.PRICE.ordinal()] = 5;
        // For example, PRICE reads 5 in the first table, 4 here and 1 in the third. CUSTOMER,
        // CUSTOM_TAGS and NAME keep 1 to 3 in the first two tables.
        SWITCH_MAP_SEARCH_FIELD_2 = new int[SearchField.values().length];
        SWITCH_MAP_SEARCH_FIELD_2[SearchField.CUSTOMER.ordinal()] = 1;
        SWITCH_MAP_SEARCH_FIELD_2[SearchField.CUSTOM_TAGS.ordinal()] = 2;
        SWITCH_MAP_SEARCH_FIELD_2[SearchField.NAME.ordinal()] = 3;
        SWITCH_MAP_SEARCH_FIELD_2[SearchField.PRICE.ordinal()] = 4;
        SWITCH_MAP_SEARCH_FIELD_2[SearchField.USER_LOGIN.ordinal()] = 5;
        // The third table puts PRICE first and moves CUSTOMER, CUSTOM_TAGS and NAME up by one, to
        // 2, 3 and 4, so USER_LOGIN stays 5.
        SWITCH_MAP_SEARCH_FIELD_3 = new int[SearchField.values().length];
        SWITCH_MAP_SEARCH_FIELD_3[SearchField.PRICE.ordinal()] = 1;
        SWITCH_MAP_SEARCH_FIELD_3[SearchField.CUSTOMER.ordinal()] = 2;
        SWITCH_MAP_SEARCH_FIELD_3[SearchField.CUSTOM_TAGS.ordinal()] = 3;
        SWITCH_MAP_SEARCH_FIELD_3[SearchField.NAME.ordinal()] = 4;
        SWITCH_MAP_SEARCH_FIELD_3[SearchField.USER_LOGIN.ordinal()] = 5;
    }
}
