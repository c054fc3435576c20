/*
 * Section types take on the AnalyticsImpl.AnalyticsApi analytics interface and add nothing of
 * their own.
 */
package app.section;

import app.analytics.android.AnalyticsImpl;

public interface Section extends AnalyticsImpl.AnalyticsApi {}
