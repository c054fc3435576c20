package app.interfaces.objects

import app.fields.switches.ChooserController

/** The callers' name for the chooser controllers that a part chooser list tells of item clicks. */
typealias OnPartChooserItemClickedListener = ChooserController
