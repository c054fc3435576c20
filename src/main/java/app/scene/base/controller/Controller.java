package app.scene.base.controller;

import app.scene.base.Resettable;
import app.core.ar.view.scene.state.layout.LayoutController;

/**
 * clear, attachFlooring and onUpdate default to no-ops; only reset is required.
 */
public abstract
class Controller implements Resettable
{
    public
    void clear()
    {

    }

    public
    void attachFlooring(final LayoutController pLayoutController)
    {

    }

    public
    void onUpdate()
    {

    }
}
