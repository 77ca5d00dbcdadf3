/*
 * Exposes an Android camera preview to Corona Lua. newView places a TextureView on the activity's
 * content frame at a Corona-coordinate rectangle and opens a camera once its surface is ready. It
 * returns the view as a userdata whose metatable serves property reads and writes and the destroy,
 * hide, unhide and setRotation methods. getCameraSize, enableFlash and capturePhoto act on the one
 * camera held in mCamera. camDegree is shared: newView resets it, setRotation sets it and
 * capturePhoto rotates saved photos by it. View changes are posted to the UI thread, and photo
 * results go back to Lua through a runtime task dispatcher.
 */
package plugin.androidCameraView;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Acts both as the Lua function that builds the library table (invoke) and as a runtime listener
 * whose callbacks are all empty.
 */
@SuppressWarnings("all")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    /**
     * Returns no values and changes nothing; invoke does not put it in the library table.
     */
    private class init implements NamedJavaFunction  {

        @Override
        public String getName()    {
            return "init";
        }

        @Override
        public int invoke(LuaState state)
        {
            return 0;
        }
    }

    private class newView implements NamedJavaFunction
    {
        @Override
        public String getName()    {
            return "newView";
        }

        /**
         * Lua newView(options): options is a table at stack index 1. Numeric fields missing from
         * it read as 0, and the two flags default to false. The view object is built here on the
         * Lua thread, but attaching it and opening the camera happen later on the UI thread.
         */
        @Override
        public int invoke(final LuaState state)    {

            // Resets the shared photo rotation, so photos are saved unrotated until setRotation is
            // called.
            camDegree = 0;

            state.getField(1, "x");
            final int x = state.toInteger(-1);
            state.pop(1);

            state.getField(1, "y");
            final int y = state.toInteger(-1);
            state.pop(1);

            state.getField(1, "width");
            final int width = state.toInteger(-1);
            state.pop(1);

            state.getField(1, "height");
            final int height = state.toInteger(-1);
            state.pop(1);

            state.getField(1, "frontCamera");
            // Only a real boolean counts; a truthy non-boolean such as 1 is treated as false.
            final boolean isFrontCamera = state.isBoolean(-1) ? state.toBoolean(-1) : false;
            state.pop(1);

            state.getField(1, "showHidden");
            final boolean showHidden = state.isBoolean(-1) ? state.toBoolean(-1) : false;
            state.pop(1);


            // rotation goes to setDisplayOrientation once the camera opens, so it turns the
            // on-screen preview only and does not feed camDegree.
            state.getField(1, "rotation");
            final int rotation = state.toInteger(-1);
            state.pop(1);

            // Convert the Corona size and center position into Android pixels

            Point p0 = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(0, 0);
            Point p1 = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(width, height);

            // Sizes are differences of two converted points, so any offset in the conversion
            // cancels out and only the scale remains.
            final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(p1.x-p0.x, p1.y-p0.y);

            Point p = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(x, y);
            // x and y are the view's centre, so each margin subtracts half the pixel size.
            // Example: if the conversion doubles coordinates with no offset, width 100 gives 200
            // pixels and x 160 maps to 320, so leftMargin is 320 - 100 = 220.
            frameLayoutParams.leftMargin = p.x - (p1.x-p0.x)/2;
            frameLayoutParams.topMargin = p.y - (p1.y-p0.y)/2;


            // --------

            final TextureView textureView = new TextureView(CoronaEnvironment.getCoronaActivity());

            // Posted to the UI thread at the end of invoke; it attaches the view and installs the
            // listener that opens and releases the camera.
            Runnable runnable = new Runnable()     {
                @Override
                public void run()      {

                    // android.R.id.content is the activity's content frame, so the FrameLayout
                    // margins position the view relative to it.
                    FrameLayout rootView = CoronaEnvironment.getCoronaActivity().getWindow().getDecorView().findViewById(android.R.id.content);

                    class cameraPreview implements TextureView.SurfaceTextureListener    {
                        /**
                         * Called once the view's surface exists: opens one camera, points its
                         * preview at the surface, and adjusts picture size and focus. mCamera is
                         * assigned here, and only from then on do the other camera functions have
                         * a camera to act on.
                         */
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
                        {

                            // -100 marks "not found". When several cameras face the same way, the
                            // loop keeps the highest index.
                            int frontCamera = -100;
                            int backCamera = -100;

                            int noOfCameras = Camera.getNumberOfCameras();
                            for (int i = 0; i < noOfCameras; i++) {
                                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                                Camera.getCameraInfo(i, camInfo);
                                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                    frontCamera = i;
                                } else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                    backCamera = i;
                                }
                            }

                            // Uses the rear camera when the front one is not requested or not
                            // present, and the front one when there is no rear one.
                            if((isFrontCamera || backCamera == -100) && frontCamera != -100) {
                                Log.d( "OPENING FRONT CAMERA", "ID: " + frontCamera);
                                mCamera = Camera.open(frontCamera);
                            } else {
                                Log.d( "OPENING REAR CAMERA", "ID: " + backCamera);
                                mCamera = Camera.open(backCamera);
                            }

                            mCamera.setDisplayOrientation(rotation);

                            textureView.setLayoutParams(frameLayoutParams);

                            // setPreviewTexture is called before startPreview so that frames go to
                            // this view's surface.
                            try {
                                mCamera.setPreviewTexture(surface);
                            } catch(IOException t) {}

                            mCamera.startPreview();

                            // Changes are made on this copy of the parameters and take effect only
                            // when setParameters applies them all below.
                            Camera.Parameters parameters = mCamera.getParameters();

                            // The picture size is taken from the current preview size where the
                            // camera lists it, so photos have the preview's dimensions; otherwise
                            // the camera's picture size stays.
                            Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
                            if (parameters.getSupportedPictureSizes().contains(previewSize)) {
                                parameters.setPictureSize(previewSize.width, previewSize.height);
                            }

                            // Continuous-picture focus is set only if the camera lists it;
                            // otherwise the camera's current focus mode stays.
                            List<String> focusModes = parameters.getSupportedFocusModes();
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                Log.d("FOCUS MODE", "continuous-picture");

                            }
                            mCamera.setParameters(parameters);

                        }

                        /**
                         * Runs when the surface goes away, such as when the view is detached. The
                         * camera is stopped, released and mCamera cleared, so the other functions
                         * see no camera. Returning true lets the TextureView release the surface
                         * texture itself.
                         */
                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
                        {
                            mCamera.stopPreview();
                            mCamera.release();
                            mCamera = null;
                            return true;
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
                    }

                    // The listener is set before the view is added, so it is in place when the
                    // view's surface is first created.
                    textureView.setSurfaceTextureListener(new cameraPreview());

                    textureView.setLayoutParams(frameLayoutParams);
                    rootView.addView(textureView);

                    // showHidden keeps the view attached and the preview running but fully
                    // transparent; unhide makes it visible again.
                    if(showHidden) {
                        textureView.setAlpha(0.0f);
                    }
                }
            };

            // The TextureView becomes a Lua userdata; the table built next becomes its metatable.
            state.pushJavaObject(textureView);

            // ----------------------

            // Metatable giving Lua property access to the view
            state.newTable();

            // __index handler: Lua passes the userdata at 1 and the key at 2. x, y, width and
            // height return the numbers given to newView, in Corona units; the setters below
            // change the layout, not these values. destroy, hide, unhide and setRotation return
            // functions, so view:hide() looks the function up and then calls it.
            JavaFunction getProperty = new JavaFunction()    {
                @Override
                public int invoke(LuaState indexState)
                {
                    if(indexState.toString(2).equals("x")) {
                        indexState.pushNumber(x);
                        return 1;
                    } else if(indexState.toString(2).equals("y")) {
                        indexState.pushNumber(y);
                        return 1;
                    } else if(indexState.toString(2).equals("width")) {
                        indexState.pushNumber(width);
                        return 1;
                    } else if(indexState.toString(2).equals("height")) {
                        indexState.pushNumber(height);
                        return 1;
                    }

                    else if(indexState.toString(2).equals("destroy")) {

                        // Removing the view from its parent on the UI thread detaches it, after
                        // which onSurfaceTextureDestroyed stops and releases the camera.
                        JavaFunction f = new JavaFunction()
                        {
                            @Override
                            public int invoke(LuaState indexState)
                            {
                                Runnable runnable = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ViewGroup vg = (ViewGroup) textureView.getParent();
                                        vg.removeView(textureView);
                                    }
                                };
                                CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);

                                return 0;
                            }
                        };
                        indexState.pushJavaFunction(f);
                        return 1;
                    }

                    else if(indexState.toString(2).equals("hide")) {

                        // hide and unhide only change alpha; the view keeps its place and the
                        // preview keeps running.
                        JavaFunction f = new JavaFunction()
                        {
                            @Override
                            public int invoke(LuaState indexState)
                            {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        textureView.setAlpha(0.0f);
                                    }
                                };
                                CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);
                                return 0;
                            }
                        };
                        indexState.pushJavaFunction(f);
                        return 1;
                    }

                    else if(indexState.toString(2).equals("unhide")) {

                        JavaFunction f = new JavaFunction()
                        {
                            @Override
                            public int invoke(LuaState indexState)
                            {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        textureView.setAlpha(1.0f);
                                    }
                                };
                                CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);



                                return 0;
                            }
                        };
                        indexState.pushJavaFunction(f);
                        return 1;
                    }

                    else if(indexState.toString(2).equals("setRotation")) {

                        JavaFunction f = new JavaFunction()
                        {
                            @Override
                            public int invoke(LuaState indexState)
                            {
                                // Called as view:setRotation(deg), so the view is argument 1 and
                                // the angle is argument 2; the int cast truncates a fractional
                                // angle.
                                final int degree = (int) indexState.toNumber(2);
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // The preview is stopped around the orientation change.
                                        // camDegree is also updated, so later photos are rotated
                                        // by the same angle. Does nothing while no camera is open.
                                        if (mCamera == null) return;
                                        mCamera.stopPreview();

                                        mCamera.setDisplayOrientation(degree);
                                        mCamera.startPreview();

                                        camDegree = degree;
                                    }
                                };
                                CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);

                                return 0;
                            }
                        };
                        indexState.pushJavaFunction(f);
                        return 1;
                    }

                    // Any other key pushes nothing, so Lua sees nil.
                    return 0;
                }
            };

            state.pushJavaFunction(getProperty);
            // setField(-2) stores the function in the metatable, which sits just below it on the
            // stack.
            state.setField(-2, "__index");

            // __newindex handler: key at 2, new value at 3. Each change is applied on the UI
            // thread by editing the view's current layout params. Keys other than x, y, width and
            // height are ignored and nothing is stored.
            JavaFunction setProperty = new JavaFunction()     {
                @Override
                public int invoke(LuaState indexState)     {

                    if(indexState.toString(2).equals("x")) {

                        final int newX = indexState.toInteger(3);

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run()
                            {
                                // Only the x part of the converted point is used. Because the
                                // current pixel width is read when this runs, a width set earlier
                                // shifts where the new centre puts the left margin.
                                Point p = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(newX, 0);
                                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                                frameLayoutParams.leftMargin = p.x - frameLayoutParams.width/2;

                                textureView.setLayoutParams(frameLayoutParams);
                            }
                        };
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);
                        return 0;

                    } else if(indexState.toString(2).equals("y")) {
                        final int newY = indexState.toInteger(3);

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run()
                            {
                                Point p = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(0, newY);
                                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                                frameLayoutParams.topMargin = p.y - frameLayoutParams.height/2;

                                textureView.setLayoutParams(frameLayoutParams);
                            }
                        };
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);
                        return 0;

                    } else if(indexState.toString(2).equals("width")) {
                        // Only the width changes and leftMargin is kept, so the left edge stays
                        // put and the centre moves; the pixel width is a difference of converted
                        // points, as in newView.
                        final int newWidth = indexState.toInteger(3);

                        Runnable runnable = new Runnable() {

                            @Override
                            public void run()
                            {
                                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();

                                Point p2 = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(0, 0);
                                Point p3 = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(newWidth, 0);
                                frameLayoutParams.width = p3.x-p2.x;

                                textureView.setLayoutParams(frameLayoutParams);
                            }
                        };
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);


                        return 0;

                    } else if(indexState.toString(2).equals("height")) {
                        // Like width: only the height changes, topMargin is kept, so the top edge
                        // stays and the centre moves down or up.
                        final int newHeight = indexState.toInteger(3);

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run()
                            {

                                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();

                                Point p2 = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(0, 0);
                                Point p3 = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(0, newHeight);
                                frameLayoutParams.height = p3.y-p2.y;

                                textureView.setLayoutParams(frameLayoutParams);

                            }
                        };
                        CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);

                        return 0;

                    }
                    return 0;
                }
            };
            state.pushJavaFunction(setProperty);
            state.setField(-2, "__newindex");

            // Attaches the metatable to the userdata at -2, leaving the userdata on top as the
            // single return value.
            state.setMetatable(-2);

            // Add the view to the screen
            CoronaEnvironment.getCoronaActivity().runOnUiThread(runnable);

            // Lua gets the view straight away; the attach runnable posted just above may not have
            // run yet, so the camera can still be closed at this point.
            return 1;
        }
    }

    private class getCameraSize implements NamedJavaFunction    {

        @Override
        public String getName()    {
            return "getCameraSize";
        }

        /**
         * Returns the preview height first and then the width, or nothing while no camera is open.
         */
        @Override
        public int invoke(LuaState L)
        {
            if(mCamera != null) {
                Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
                // Push result to Lua
                L.pushNumber(previewSize.height);
                L.pushNumber(previewSize.width);

                return 2;
            }

            return 0;
        }
    }

    private class hasFlash implements NamedJavaFunction    {

        @Override
        public String getName()    {
            return "hasFlash";
        }

        /**
         * Reports whether the device has a camera flash; it does not need an open camera.
         */
        @Override
        public int invoke(LuaState L)
        {
            L.pushBoolean(CoronaEnvironment.getCoronaActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
            return 1;
        }
    }

    private class enableFlash implements NamedJavaFunction    {

        @Override
        public String getName()    {
            return "enableFlash";
        }

        @Override
        public int invoke(LuaState L)
        {
            if(mCamera != null) {

                // Only a boolean true turns the flash on; false, nil or any other value turns it
                // off. Nothing happens while no camera is open.
                if(L.isBoolean(1) && L.toBoolean(1) == true) {
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mCamera.setParameters(p);
                } else {
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(p);
                }
            }

            return 0;
        }
    }

    private class capturePhoto implements NamedJavaFunction    {

        @Override
        public String getName()    {
            return "capturePhoto";
        }

        @Override
        public int invoke(final LuaState state)
        {
            // Lua capturePhoto(path, listener, quality). path is the file written to. listener is
            // optional: a function or a table with an androidCameraPreview method. quality is the JPEG
            // quality from 0 to 100 and defaults to 100. Does nothing while no camera is open.
            if(mCamera != null) {

                // get filepath user specified
                final String path = state.toString(1);
                final int listenerRef;
                // A listener is kept only if it is a function or a table with an
                // androidCameraPreview method; newRef holds it in the Lua registry until the
                // callback frees it. 0 means there is no listener.
                if (CoronaLua.isListener( state, 2, "androidCameraPreview" ) ) {
                    listenerRef = CoronaLua.newRef( state, 2 );

                }

                else {
                    listenerRef = 0;
                }

                int quality;
                // A non-number third argument, or none at all, leaves quality at 100.
                if(state.isNumber(3) == true) {
                    quality = state.toInteger(3);
                } else {
                    quality = 100;
                }

                // Made from this call's Lua state, so the picture callback, which runs on the
                // camera's callback thread rather than the Lua thread, can queue work back onto
                // that runtime.
                final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(state);

                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                mCamera.takePicture(null, null,
                        new Camera.PictureCallback() {

                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {

                                // The rotation uses camDegree as it is when the photo arrives.
                                // Example: after setRotation(90), a 640x480 photo is saved as
                                // 480x640.
                                Matrix matrix = new Matrix();
                                matrix.postRotate(camDegree);

                                // data is the camera's JPEG; it is decoded so it can be rotated
                                // and then re-encoded with the chosen quality.
                                Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);

                                // filter true smooths the resampling; with a rotation of 0 the
                                // bitmap keeps its size.
                                Bitmap rotated = Bitmap.createBitmap(src, 0, 0,
                                        src.getWidth(), src.getHeight(), matrix, true);

                                File fPath = new File(path);
                                BufferedOutputStream bos = null;

                                try {
                                    bos = new BufferedOutputStream(new FileOutputStream(fPath));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // written reflects only whether the file could be opened; it
                                // decides between complete and failed in the event.
                                final boolean written = bos != null;
                                if (written) {
                                    rotated.compress(Bitmap.CompressFormat.JPEG, quality, bos);

                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // restart the preview
                                mCamera.startPreview();
                                Camera.Parameters parameters = mCamera.getParameters();
                                mCamera.setParameters(parameters);
                                // Dispatching the preview callback on the Lua thread; status is
                                // "failed" where path could not be opened. The listener's
                                // reference is then freed.
                                dispatcher.send(new CoronaRuntimeTask() {
                                    @Override
                                    public void executeUsing(CoronaRuntime runtime) {
                                        // Runs on the Lua thread, so the state is taken from the
                                        // runtime rather than from the call that started the
                                        // capture.
                                        LuaState L = runtime.getLuaState();
                                        // Pushes the event table named androidCameraPreview;
                                        // status is then set on that table, which sits at -2 under
                                        // the pushed string.
                                        CoronaLua.newEvent(L, "androidCameraPreview" );
                                        L.pushString(written ? "complete" : "failed");
                                        L.setField(-2, "status");

                                        try {
                                            // Exceptions from the listener are printed and stop
                                            // nothing else, so the reference is still freed below.
                                            CoronaLua.dispatchEvent( L, listenerRef, 1 );
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (listenerRef != 0) CoronaLua.deleteRef(L, listenerRef);
                                    }
                                });
                            }
                        });
            }
            return 0;
        }
    }

    /**
     * The one open camera shared by all views and functions. It is set on the UI thread when a
     * surface becomes available and cleared when that surface is destroyed. Only one is tracked,
     * so a second view's camera replaces the first one here.
     */
    private Camera mCamera;
    /**
     * Degrees applied to captured photos; 0 after newView, changed only by setRotation.
     */
    private int camDegree = 0;

    /**
     * Registering here makes the instance receive runtime lifecycle events; every callback below
     * is empty.
     */
    @SuppressWarnings("unused")
    public LuaLoader() {
        // Add this class to the list of Corona runtime listeners.
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Builds a matrix that fits the view's bounds, keeping their aspect, into a width x height
     * area rotated by degree, then turns the result by degree about that area's centre. Both front
     * branches build the same rectangle. Example: width 100, height 50, degree 90, view 200x100:
     * the rotated area is (25,-25,75,75); fitting 200x100 into it at scale 0.25 gives
     * (25,12.5,75,37.5); the final matrix scales 100x50 onto that and turns it 90 degrees about
     * (50,25).
     */
    private Matrix setupMatrix(int width, int height, int degree, boolean front, TextureView m) {
        Matrix matrix = new Matrix();
        RectF cameraPreviewRect1 = null;
        if(front) {
            cameraPreviewRect1 = new RectF(0, 0, m.getWidth(), m.getHeight());

        } else {
            cameraPreviewRect1 = new RectF(0, 0, m.getWidth(), m.getHeight());

        }

        RectF cameraPreviewRect2 = new RectF(0, 0, width, height);
        RectF cameraPreviewRect3 = new RectF(cameraPreviewRect2);
        // Rotating about the centre of rect3 lets mapRect give rect2's bounds after rotation; for
        // 90 or 270 degrees its width and height swap.
        matrix.postRotate(degree, cameraPreviewRect3.centerX(), cameraPreviewRect3.centerY());

        matrix.mapRect(cameraPreviewRect2);
        // setRectToRect replaces the rotation with a fresh centred fit, and mapRect then moves
        // rect1 to its fitted place inside rotated rect2.
        matrix.setRectToRect(cameraPreviewRect1, cameraPreviewRect2, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(cameraPreviewRect1);

        // The last step maps the unrotated area onto the fitted rectangle and adds the rotation
        // back about the same centre.
        matrix.setRectToRect(cameraPreviewRect3, cameraPreviewRect1, Matrix.ScaleToFit.FILL);
        matrix.postRotate(degree, cameraPreviewRect3.centerX(), cameraPreviewRect3.centerY());

        return matrix;
    }

    /**
     * Registers this library's Lua functions under the name passed as the first argument.
     * @param L Reference to the Lua state.
     * @return Returns 1, the registered library table.
     */
    @Override
    public int invoke(LuaState L)    {
        // Register this library's unique interface and functions up into the Lua environment.

        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new newView(),
                new getCameraSize(),
                new hasFlash(),
                new enableFlash(),
                new capturePhoto()
        };

        // Argument 1 supplies the table's name; register leaves that table on the stack, and it is
        // the single value returned.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);
        return 1;
    }

    /**
     * The runtime callbacks do nothing; the camera is released only through the surface listener.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {}


    @Override
    public void onStarted(CoronaRuntime runtime) {}

    @Override
    public void onSuspended(CoronaRuntime runtime) {}

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
    }
}
