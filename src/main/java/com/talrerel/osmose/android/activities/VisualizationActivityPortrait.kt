package com.talrerel.osmose.android.activities

import app.activities.base.AbstractVisualizationActivity

/** The configurator screen on phones (portrait); all its behaviour is in [AbstractVisualizationActivity]. */
class VisualizationActivityPortrait : AbstractVisualizationActivity()
