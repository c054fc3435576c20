// Stand-in for libGDX's Android backend fragment (gdx-backend-android, a GPU host): it runs the
// app's own ApplicationListener on libGDX's headless backend (mock GL, a render loop on its own
// thread, internal files read from the app's assets, the surface as large as the display) and
// follows the fragment's lifecycle.
package com.badlogic.gdx.backends.android;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

public class AndroidFragmentApplication extends Fragment {

    public interface Callbacks {
        void exit();
    }

    protected HeadlessApplication application;
    protected ApplicationListener listener;
    private boolean paused;

    public View initializeForView(ApplicationListener listener) {
        return initializeForView(listener, new AndroidApplicationConfiguration());
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        headless.updatesPerSecond = 60;
        // Vector3 and Matrix4 each start the other in their static set-up: start them here, before
        // the render thread can start one while this thread starts the other.
        new com.badlogic.gdx.math.Matrix4();
        GL30 gl = HeadlessGL.create();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.gl30 = config.useGL30 ? gl : null;
        AndroidFiles files = new AndroidFiles(requireContext().getAssets());
        android.util.DisplayMetrics display = requireContext().getResources().getDisplayMetrics();
        this.application = new HeadlessApplication(new ApplicationListener() {
            @Override public void create() {
                Gdx.files = files;
                Gdx.graphics = new SurfaceGraphics(Gdx.graphics, display.widthPixels, display.heightPixels);
                listener.create();
            }
            @Override public void resize(int width, int height) { listener.resize(width, height); }
            @Override public void render() { listener.render(); }
            @Override public void pause() { listener.pause(); }
            @Override public void resume() { listener.resume(); }
            @Override public void dispose() { listener.dispose(); }
        }, headless);
        return new FrameLayout(requireContext());
    }

    @Override
    public void onPause() {
        if (application != null && !paused) {
            paused = true;
            application.postRunnable(listener::pause);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (application != null && paused) {
            paused = false;
            application.postRunnable(listener::resume);
        }
    }

    @Override
    public void onDestroy() {
        if (application != null) {
            application.exit();
            application = null;
        }
        super.onDestroy();
    }

    /** Runs the runnable on the activity's UI thread, as the backend's own method does. */
    public void runOnUiThread(Runnable runnable) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    public void exit() {
        if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).exit();
        }
    }

    /** The headless graphics (frame clock) over a surface of the given size. */
    static class SurfaceGraphics extends com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics {
        final com.badlogic.gdx.Graphics clock;
        final int width;
        final int height;

        SurfaceGraphics(com.badlogic.gdx.Graphics clock, int width, int height) {
            this.clock = clock;
            this.width = width;
            this.height = height;
        }

        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
        @Override public long getFrameId() { return clock.getFrameId(); }
        @Override public float getDeltaTime() { return clock.getDeltaTime(); }
        @Override public int getFramesPerSecond() { return clock.getFramesPerSecond(); }
        @Override public void setContinuousRendering(boolean continuous) { clock.setContinuousRendering(continuous); }
        @Override public boolean isContinuousRendering() { return clock.isContinuousRendering(); }
        @Override public void requestRendering() { clock.requestRendering(); }
    }
}
