/*
 * Hosts the native engine on a GLSurfaceView. The constructor installs a Renderer bound to the
 * activity. On the GL thread, each surface change initializes the native side with the asset
 * manager, the files directory and the surface size, and each frame calls Native.step. Touches
 * become Native.input calls carrying the pointer id, action code and integer coordinates, and
 * back-key presses use two reserved action codes. onStart and onStop forward to Native.start and
 * Native.stop.
 */
package com.melvitor.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView
{
    private static final String TAG = "com.app";
    Context ctx;
    MainActivity activity;
    Renderer renderer;

    public GLView(Context ctx, MainActivity activity, boolean supportsEs2, int msaaSamples, int sdkVersion)
    {
        super(ctx);
        this.ctx = ctx;
        this.activity = activity;
        init();
        // Keeping the EGL context across pauses lets GL resources survive when the activity
        // pauses, where the device allows it.
        setPreserveEGLContextOnPause(true);
    }


    private void init() {
        setPreserveEGLContextOnPause(true);
        // Selects a config without a depth buffer. GLSurfaceView requires the config chooser to be
        // set before setRenderer.
        this.setEGLConfigChooser(false);
        this.renderer = new Renderer(this.activity);
        this.setRenderer(this.renderer);
    }


    /**
     * Assigns the renderer's field directly, bypassing Renderer.passActivity, so Native.cache
     * receives the new activity only on the next onSurfaceChanged.
     */
    public void passActivity(MainActivity activity)
    {
        this.renderer.activity = activity;
    }


    public void onStart()
    {
        Native.start();
    }

    public void onStop()
    {
        Native.stop();
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Masking strips the pointer-index bits, so the multi-touch pointer actions match the case
        // labels.
        int action = event.getActionMasked();
        int actionIdx = event.getActionIndex();
        int p_id = event.getPointerId(actionIdx);
        int x = (int)event.getX(actionIdx);
        int y = (int)event.getY(actionIdx);
        int i;

        switch (action)
        {
            // Down, up and cancel events, single-pointer or extra-pointer, send only the pointer
            // that changed, read at the action index.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Native.input(p_id, action, x, y);
                return true;
            //
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                Native.input(p_id, action, x, y);
                return true;
            //
            case MotionEvent.ACTION_MOVE:
                // A move event batches every active pointer, so each one is sent with its own id
                // and coordinates.
                for (i=0; i<event.getPointerCount(); i++)
                {
                    p_id = event.getPointerId(i);
                    int pointerIndex = event.findPointerIndex(p_id);
                    x = (int)event.getX(pointerIndex);
                    y = (int)event.getY(pointerIndex);
                    Native.input(p_id, action, x, y);
                }
                return true;
        }
        // Returning false for other actions leaves them to default view handling.
        return false;
    }

    /**
     * A value of 1 means down, and any other value means up.
     */
    public void onBackKey(int pressed) {
        // 1979 = back key down, 1980 = back key up
        if (pressed == 1)
            Native.input(0, 1979, 0, 0);
        else
            Native.input(0, 1980, 0, 0);
    }

    class Renderer implements GLSurfaceView.Renderer
    {
        private MainActivity activity;
        int screen_dx = 0;
        int screen_dy = 0;



        private Renderer(MainActivity activity)
        {
            passActivity(activity);
        }

        private void passActivity(MainActivity activity)
        {
            this.activity = activity;
            Native.cache(this.activity);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        }

        /**
         * Runs on the GL thread whenever the surface size changes, so Native.init can be called
         * more than once. The activity is re-cached first.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            Native.cache(this.activity);
            Context ctx = activity.getApplicationContext();
            String storage_path = ctx.getFilesDir().toString();
            Native.init(ctx.getAssets(), storage_path, width, height);
            this.screen_dx = width;
            this.screen_dy = height;
        }

        public void onDrawFrame(GL10 gl)
        {
            // The asset manager is passed to the native side before every step.
            Native.setAM(this.activity.getAssets());
            Native.step();
        }
    }
}
