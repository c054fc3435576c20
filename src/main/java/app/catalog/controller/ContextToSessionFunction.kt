/*
 * Shared function that reads the ChoiceSetting value for a Context, typed as Any?.
 */
package app.catalog.controller

import android.content.Context
import app.settings.ChoiceSetting

class ContextToSessionFunction : (Context) -> Any? {
  override fun invoke(context: Context): Any? {
    return ChoiceSetting.instance.read(context);
  }

  companion object {
    val instance = ContextToSessionFunction()
  }
}
