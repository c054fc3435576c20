/*
 * Time as whole seconds, plus a static cache, shared by all callers, holding the last stored time
 * and the monotonic uptime when it was stored.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;

public class Date implements Serializable {
    public static Long lastRetrievedDateSeconds;
    public static Long upTimeForLastRetrievedDate;
    public final long date;

    public Date() {
        // Device wall clock in whole seconds.
        date = System.currentTimeMillis() / 1000;
    }

    public static void cacheDate(final Date serverDate) {
        lastRetrievedDateSeconds = serverDate.date;
        upTimeForLastRetrievedDate = currentUpTimeSeconds();
    }

    public static Optional<com.talrerel.osmose.core.model.objects.server.Date> cachedDate () {
        if (lastRetrievedDateSeconds == null || upTimeForLastRetrievedDate == null) return Optional.<com.talrerel.osmose.core.model.objects.server.Date>absent();
        // Example: a stored 1000 at uptime 50, read at uptime 80, gives 1030.
        final long upTimeDelta = currentUpTimeSeconds() - upTimeForLastRetrievedDate;
        final com.talrerel.osmose.core.model.objects.server.Date date = new com.talrerel.osmose.core.model.objects.server.Date(lastRetrievedDateSeconds + upTimeDelta);
        return Optional.of(date);
    }

    public static void clearCache() {
        lastRetrievedDateSeconds = null;
        upTimeForLastRetrievedDate = null;
    }

    public static long currentUpTimeSeconds() {
        // nanoTime has an arbitrary origin, so only differences between readings mean anything.
        return System.nanoTime()/1000/1000/1000;
    }

    public Date(final long date) {
        this.date = date;
    }
}
