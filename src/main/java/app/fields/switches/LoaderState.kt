/*
 * Loader state contract that only inherits the LabelListener callbacks.
 */
package app.fields.switches

import app.ui.callbacks.LabelListener

interface LoaderState : LabelListener
