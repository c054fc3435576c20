/*
 * Joins the BaseController lifecycle with ItemActionListener callbacks and declares nothing more.
 */
package app.fields.switches

import app.ui.callbacks.ItemActionListener

interface DrawerController : BaseController, ItemActionListener
