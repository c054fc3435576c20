// Stand-in for libGDX's Android backend configuration (gdx-backend-android is a GPU host that
// can't run here): the surface settings that AndroidFragmentApplication is given.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public int r = 8, g = 8, b = 8, a = 0;
    public int depth = 16, stencil = 0;
    public int numSamples = 0;
    public boolean useGL30 = false;
}
