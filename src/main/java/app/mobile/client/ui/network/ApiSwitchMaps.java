/*
 * Two ordinal-indexed tables give the APIHeader constants APPLICATION_JSON and TIMESTAMP_UNIX_GMT
 * the case numbers 1 and 2, and the ApiCallMode constants FAKE, GET and POST the numbers 1 to 3.
 */
package app.mobile.client.ui.network;

import com.talrerel.osmose.core.model.enums.api.APIHeader;
import com.talrerel.osmose.core.model.enums.api.ApiCallMode;

/**
 * Tables de correspondance des {@code switch} sur {@code APIHeader} et
 * {@code ApiCallMode}.
 */
@SuppressWarnings("ALL")
public final class ApiSwitchMaps {
    public static final int[] SWITCH_MAP_API_HEADER = new int[APIHeader.values().length];
    public static final int[] SWITCH_MAP_API_CALL_MODE;

    static {
        SWITCH_MAP_API_HEADER[APIHeader.APPLICATION_JSON.ordinal()] = 1;
        SWITCH_MAP_API_HEADER[APIHeader.TIMESTAMP_UNIX_GMT.ordinal()] = 2;
        // Created only after the header table is filled; any call mode not listed, or any header
        // beyond the two, reads 0.
        SWITCH_MAP_API_CALL_MODE = new int[ApiCallMode.values().length];
        SWITCH_MAP_API_CALL_MODE[ApiCallMode.FAKE.ordinal()] = 1;
        SWITCH_MAP_API_CALL_MODE[ApiCallMode.GET.ordinal()] = 2;
        SWITCH_MAP_API_CALL_MODE[ApiCallMode.POST.ordinal()] = 3;
    }
}
