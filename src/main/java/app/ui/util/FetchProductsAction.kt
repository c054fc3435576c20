package app.ui.util

import app.controller.Controller

/**
 * Despite its name, this action removes the given ids from bookmarks. It always reports false to
 * onDone on success.
 */
internal class FetchProductsAction(
    private val ids: ArrayList<Long>,
    private val onDone: (Boolean) -> Unit,
    private val onError: (Throwable) -> Unit
) : () -> h1.c.f0.b {

    override fun invoke(): h1.c.f0.b {
        return Controller.products().removeFromBookmarks(ids).a(
            {
                onDone(false)
            },
            { onError.invoke(it) }
        )
    }
}
