// Stand-in for libGDX's Android backend fragment (gdx-backend-android, a GPU host): it runs the
// app's own ApplicationListener on libGDX's headless backend (mock GL, a render loop on its own
// thread, internal files read from the app's assets, the surface as large as the display, the
// view's touches handed to the listener's input processor) and follows the fragment's lifecycle.
package com.badlogic.gdx.backends.android;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

public class AndroidFragmentApplication extends Fragment {

    public interface Callbacks {
        void exit();
    }

    protected HeadlessApplication application;
    protected ApplicationListener listener;
    private boolean paused;
    private volatile Thread renderThread;

    public View initializeForView(ApplicationListener listener) {
        return initializeForView(listener, new AndroidApplicationConfiguration());
    }

    /**
     * Only useGL30 is read from the config; the colour, depth, stencil and sample settings are
     * ignored here, while the Android backend uses them to choose its surface format.
     */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        // Frames are paced at a fixed 60 per second by the headless loop, not by the display as on
        // the Android backend.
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
        TouchInput input = new TouchInput();
        this.application = new HeadlessApplication(new ApplicationListener() {
            @Override public void create() {
                renderThread = Thread.currentThread();
                Gdx.files = files;
                Gdx.input = input;
                Gdx.graphics = new SurfaceGraphics(Gdx.graphics, display);
                listener.create();
            }
            @Override public void resize(int width, int height) { listener.resize(width, height); }
            @Override public void render() { listener.render(); }
            @Override public void pause() { listener.pause(); }
            @Override public void resume() { listener.resume(); }
            @Override public void dispose() { listener.dispose(); }
        }, headless) {
            @Override public Input getInput() { return input; }
        };
        // The returned view is an empty FrameLayout that only takes touches, unlike the Android
        // backend, which returns its own GL surface view that the app draws into.
        FrameLayout view = new FrameLayout(requireContext());
        view.setOnTouchListener(input);
        return view;
    }

    @Override
    public void onPause() {
        if (application != null && !paused) {
            paused = true;
            // The pause is only posted to the render thread and onPause returns at once, whereas
            // the Android backend waits until the listener's pause has run.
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
            // As the Android backend does, wait (a few seconds at most) for the render thread to
            // dispose the listener, so that a view made next doesn't start before it is disposed.
            application.exit();
            application = null;
            try {
                if (renderThread != null) renderThread.join(4000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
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

    /** The headless graphics (frame clock) over a surface of the display's size and pixel density. */
    static class SurfaceGraphics extends com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics {
        final com.badlogic.gdx.Graphics clock;
        final int width;
        final int height;
        final float ppiX;
        final float ppiY;

        SurfaceGraphics(com.badlogic.gdx.Graphics clock, android.util.DisplayMetrics display) {
            this.clock = clock;
            // The surface is taken to be the whole display, whereas the Android backend reports
            // the size of its surface view, which can be smaller.
            this.width = display.widthPixels;
            this.height = display.heightPixels;
            this.ppiX = display.xdpi;
            this.ppiY = display.ydpi;
        }

        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
        @Override public float getPpiX() { return ppiX; }
        @Override public float getPpiY() { return ppiY; }
        @Override public long getFrameId() { return clock.getFrameId(); }
        @Override public float getDeltaTime() { return clock.getDeltaTime(); }
        @Override public int getFramesPerSecond() { return clock.getFramesPerSecond(); }
        @Override public void setContinuousRendering(boolean continuous) { clock.setContinuousRendering(continuous); }
        @Override public boolean isContinuousRendering() { return clock.isContinuousRendering(); }
        @Override public void requestRendering() { clock.requestRendering(); }
    }

    /** The view's touches as libGDX input: each is handed to the input processor on the render thread, as the Android backend hands them. */
    static class TouchInput extends MockInput implements View.OnTouchListener {
        final int[] x = new int[20];
        final int[] y = new int[20];
        final boolean[] touched = new boolean[20];
        InputProcessor processor;

        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public int getX() { return x[0]; }
        @Override public int getX(int pointer) { return x[pointer]; }
        @Override public int getY() { return y[0]; }
        @Override public int getY(int pointer) { return y[pointer]; }
        @Override public boolean isTouched() { return touched[0]; }
        @Override public boolean isTouched(int pointer) { return touched[pointer]; }

        @Override public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            for (int i = 0; i < event.getPointerCount(); i++) {
                boolean moved = action == MotionEvent.ACTION_MOVE;
                if (moved || i == event.getActionIndex()) {
                    int pointer = event.getPointerId(i);
                    int px = (int) event.getX(i);
                    int py = (int) event.getY(i);
                    boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
                    Gdx.app.postRunnable(() -> touch(pointer, px, py, moved, moved || down));
                }
            }
            return true;
        }

        void touch(int pointer, int px, int py, boolean moved, boolean down) {
            x[pointer] = px;
            y[pointer] = py;
            touched[pointer] = down;
            if (processor == null) {
                return;
            }
            if (moved) {
                processor.touchDragged(px, py, pointer);
            } else if (down) {
                processor.touchDown(px, py, pointer, Input.Buttons.LEFT);
            } else {
                processor.touchUp(px, py, pointer, Input.Buttons.LEFT);
            }
        }
    }
}
