package com.talrerel.osmose.android.activities

import app.activities.base.AbstractVisualizationActivity

/** The configurator screen on tablets (landscape); all its behaviour is in [AbstractVisualizationActivity]. */
class VisualizationActivityLandscape : AbstractVisualizationActivity()
