/*
 * Shared no-argument function that always returns false.
 */
package app.projects.details

class AlwaysFalseFunction : kotlin.jvm.functions.Function0<Boolean> {
  override fun invoke(): Boolean {
    return false
  }

  companion object {
    val instance = AlwaysFalseFunction()
  }
}
