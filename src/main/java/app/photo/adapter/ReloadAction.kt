package app.photo.adapter

import app.photo.adapter.RecapAdapter.RecapAdapterItem

/**
 * Function asking the recap controller of the adapter to reload.
 */
class ReloadAction(
    private val owner: RecapAdapterItem,
) : Function0<Unit> {
    /**
     * Each call triggers a reload on the recap controller.
     */
    public override fun invoke() {
        owner.adapter.controller.onVariantChanged()
    }
}
