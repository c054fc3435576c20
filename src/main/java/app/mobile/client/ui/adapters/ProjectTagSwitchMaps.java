/*
 * Numbers the CUSTOMER_NAME and USER_LOGIN categories of LocalTag.ProjectTagCategory as 1 and 2 in
 * an array indexed by ordinal, so a switch can branch on them; other categories read 0.
 */
package app.mobile.client.ui.adapters;

import com.talrerel.osmose.core.model.objects.runtime.LocalTag;

/**
 * Table de correspondance des {@code switch} sur
 * {@code LocalTag.ProjectTagCategory}.
 */
@SuppressWarnings("ALL")
public final class ProjectTagSwitchMaps {
    public static final int[] SWITCH_MAP_PROJECT_TAG_CATEGORY = new int[LocalTag.ProjectTagCategory.values().length];

    static {
        SWITCH_MAP_PROJECT_TAG_CATEGORY[LocalTag.ProjectTagCategory.CUSTOMER_NAME.ordinal()] = 1;
        SWITCH_MAP_PROJECT_TAG_CATEGORY[LocalTag.ProjectTagCategory.USER_LOGIN.ordinal()] = 2;
    }
}
