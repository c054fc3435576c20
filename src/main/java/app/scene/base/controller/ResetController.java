/*
 * Controller whose reset, like its inherited hooks, does nothing.
 */
package app.scene.base.controller;

public
class ResetController extends Controller
{
    @Override
    public
    void reset()
    {

    }
}
