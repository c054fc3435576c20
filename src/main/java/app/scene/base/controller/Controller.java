/*
 * Base controller whose clear, attachFlooring and onUpdate hooks do nothing until subclasses
 * override them.
 */
package app.scene.base.controller;

import app.scene.base.Resettable;

public abstract
class Controller implements Resettable
{
    public
    void clear()
    {

    }

    public
    void attachFlooring(final app.layout.arranger.SceneController pLayoutController)
    {

    }

    public
    void onUpdate()
    {

    }
}
