/*
 * Hosts the game's OpenGL surface: it picks an EGL config for the requested color, depth and
 * stencil sizes, sends touch and back-key events to Native.input, and drives the native side
 * through a Renderer that calls Native.cache, Native.init and Native.step on the GL thread. The
 * activity reference must be stored before init runs, because the Renderer constructor hands it to
 * Native.cache at once. onSurfaceCreated does nothing, so all native setup happens in
 * onSurfaceChanged.
 */
package com.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView
{
    private static final String TAG = "com.app";
    Renderer renderer;
    Context ctx;
    MainActivity activity;

    public GLView(Context context, MainActivity a, boolean translucent, int depth, int stencil) {
        super(context);
        ctx=context;
        // Must come before init, or the Renderer built there would receive a null activity.
        activity=a;
        init(translucent,depth,stencil);
        // Asks GLSurfaceView to keep the EGL context through onPause instead of tearing it down
        // with the surface.
        setPreserveEGLContextOnPause(true);
    }

    private void init(boolean translucent, int depth, int stencil)
    {
        ConfigChooser ch;
        // Either way the chooser demands exact color sizes: 8/8/8/8 RGBA when translucent,
        // otherwise 5/6/5 RGB with no alpha; depth and stencil are only minimums.
        if (translucent) {
            ch=new ConfigChooser(8, 8, 8, 8, depth, stencil);
        }
        else {
            ch=new ConfigChooser(5, 6, 5, 0, depth, stencil);
        }
        // GLSurfaceView requires the chooser to be set before setRenderer, which starts the GL
        // thread and throws on later config changes.
        setEGLConfigChooser(ch);
        renderer = new Renderer(activity);
        setRenderer(renderer);
    }

    /**
     * Writes the renderer's field directly without calling Renderer.passActivity, so Native.cache
     * sees the new activity only at the next onSurfaceChanged.
     */
    public void passActivity(MainActivity a) {
        renderer.activity = a;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The masked action drops the pointer-index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match their case labels; the action index says which pointer changed.
        int action = event.getActionMasked();
        int index  = event.getActionIndex();
        int ptr    = event.getPointerId(index);
        int x = (int)event.getX(index);
        int y = (int)event.getY(index);
        boolean input=true;
        int i;

        // Non-move actions report only the pointer at the action index; for example, a second
        // finger lifting gives ACTION_POINTER_UP with that finger's id. Any other action returns
        // false, leaving the event unconsumed.
        switch (action)
        {
            default:
                input=false;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                // every active pointer reports its own position on a move
                for (i = 0; i < event.getPointerCount(); ++i)
                {
                    int ptr2 = event.getPointerId(i);
                    int i2   = event.findPointerIndex(ptr2);
                    int x2   = (int)event.getX(i2);
                    int y2   = (int)event.getY(i2);

                    // Every pointer is sent with ACTION_MOVE as its action, and the casts truncate
                    // coordinates toward zero.
                    Native.input(ptr2, action, x2, y2);
                }
                return true;
        }
        if (input) {
            Native.input(ptr,action,x,y);
            return true;
        }
        return false;
    }
    /**
     * Asks EGL for every config with at least 4 bits of red, green and blue, then returns the
     * first one whose depth and stencil meet the minimums and whose RGBA sizes match exactly.
     */
    private static class ConfigChooser implements EGLConfigChooser
    {
        private int mRedSize,mGreenSize,mBlueSize,mAlphaSize,mDepthSize,mStencilSize;
        private ConfigChooser(int redSize,int greenSize,int blueSize,int alphaSize,int depthSize, int stencilSize) {
            mRedSize   = redSize;
            mGreenSize = greenSize;
            mBlueSize  = blueSize;
            mAlphaSize = alphaSize;
            mDepthSize =depthSize;
            mStencilSize=stencilSize;
        }
        private static int EGL_OPENGL_ES2_BIT = 4;
        private static int[] s_configAttribs2 =
        {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_NONE
        };
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            int[] num_config = new int[1];
            // Two-call pattern: the first call, with a null array, only counts the matches, so the
            // array can be sized before the second call fills it.
            egl.eglChooseConfig(display, s_configAttribs2, null, 0,num_config);
            int numConfigs = num_config[0];
            if (numConfigs <= 0) {
                // The exception is thrown on the GL thread when no config has even 4 bits per
                // color channel.
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);
            return chooseConfig(egl, display, configs);
        }

        /**
         * For a request of 5/6/5/0 with depth 0, an 8/8/8/8 config is skipped on color, and the
         * first 5/6/5 config with alpha 0 is returned whatever its depth. Returns null when
         * nothing matches.
         */
        private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,EGLConfig[] configs)
        {
            for(EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config,EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,EGL10.EGL_STENCIL_SIZE, 0);
                if ((d < mDepthSize) || (s < mStencilSize))
                    continue;

                int r = findConfigAttrib(egl, display, config,EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config,EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config,EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config,EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) {
                    return config;
                }
            }
            return null;
        }

        private int findConfigAttrib(EGL10 egl, EGLDisplay display,EGLConfig config, int attribute, int defaultValue)
        {
            // If the query fails, the default is returned; here that is 0, which passes the depth
            // and stencil test only when the requested minimum is 0.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }

            return defaultValue;
        }
        /**
         * Scratch buffer shared by every attribute query on this chooser.
         */
        private int[] mValue = new int[1];
    }
    /**
     * The callbacks below run on GLSurfaceView's render thread, so every Native call made here
     * happens on that thread.
     */
    class Renderer implements GLSurfaceView.Renderer
    {
        private MainActivity activity;
        private Renderer(MainActivity a) {
            passActivity(a);
        }
        private void passActivity(MainActivity a) {
            activity=a;
            Native.cache(activity);
        }
        public void onSurfaceCreated(GL10 gl,EGLConfig c) {
        }
        /**
         * Runs after each surface creation and size change, passing the assets, the app's files
         * directory path and the surface size in pixels to Native.init.
         */
        public void onSurfaceChanged(GL10 gl,int w,int h) {
            Native.cache(activity);
            Context context=activity.getApplicationContext();
            String path=context.getFilesDir().toString();
            Native.init(context.getAssets(),path,w,h);
        }
        public void onDrawFrame(GL10 gl) {
            // Called once per frame.
            Native.step();
        }
    }
    // back key press/release are sent to native input as special event codes
    public void onBackKey(int state) {
        // A state of 1 sends code 1979; any other state, including the 0 from onKeyUp, sends 1980,
        // with pointer 0 at position 0,0.
        if (state==1)   Native.input(0,1979,0,0);
        else            Native.input(0,1980,0,0);
    }

}
