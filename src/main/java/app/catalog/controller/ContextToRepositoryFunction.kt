package app.catalog.controller

import android.content.Context
import app.settings.ValueSetting

/**
 * Reads the stored value setting for the given context.
 */
class ContextToRepositoryFunction : (Context) -> Any? {
  override fun invoke(p1: Context): Any? {
    return ValueSetting.instance.read(p1);
  }

  companion object {
    val instance = ContextToRepositoryFunction()
  }
}
