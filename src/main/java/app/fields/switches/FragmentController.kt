/*
 * Joins the BaseController lifecycle with libGDX AndroidFragmentApplication callbacks and adds no
 * members.
 */
package app.fields.switches

import com.badlogic.gdx.backends.android.AndroidFragmentApplication

interface FragmentController : BaseController, AndroidFragmentApplication.Callbacks
