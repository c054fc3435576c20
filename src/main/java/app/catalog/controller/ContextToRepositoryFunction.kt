/*
 * Shared function that reads the ValueSetting value for a Context, typed as Any?.
 */
package app.catalog.controller

import android.content.Context
import app.settings.ValueSetting

class ContextToRepositoryFunction : (Context) -> Any? {
  override fun invoke(context: Context): Any? {
    return ValueSetting.instance.read(context);
  }

  companion object {
    val instance = ContextToRepositoryFunction()
  }
}
