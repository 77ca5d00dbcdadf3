/*
 * Robolectric tests of the androidCameraView Lua plugin. Before each test, a rear camera is
 * registered, the app is launched without a main file, the activity's content FrameLayout is kept,
 * and the plugin is required as the Lua global cam. Each test then drives cam through Lua and
 * inspects the newest child of content, its FrameLayout params, and the shadow of the camera held
 * in ShadowPictureCamera.opened. Events and photo listeners arrive only after the main looper is
 * idled, so tests idle before reading Lua globals the listener set.
 */
package plugin.androidCameraView;

import static com.evvitor.humandalasapp.RunMainLua.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.evvitor.humandalasapp.RunMainLua;

import devices.ShadowPictureCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.luaj.vm2.Varargs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FrameLayout content;

    @Before
    public void startApp()
    {
        // opened is static; clearing it keeps a camera left from an earlier test from being
        // inspected.
        ShadowPictureCamera.opened = null;
        RunMainLua.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Activity activity = RunMainLua.launch(null).get();
        content = activity.findViewById(android.R.id.content);
        lua("cam = require 'plugin.androidCameraView'");
    }

    private static ShadowCamera camera()
    {
        // Gives Robolectric's shadow of the opened Camera, which records display orientation,
        // previewing and release.
        return Shadow.extract(ShadowPictureCamera.opened);
    }

    private TextureView view()
    {
        // The plugin's view is taken to be the last child added to content.
        return (TextureView) content.getChildAt(content.getChildCount() - 1);
    }

    /** Runs a Lua chunk on a thread of its own, as Corona does, once the screen has been laid out. */
    private static void luaOnLuaThread(String chunk) throws Exception
    {
        // Idling a simulated second lets layout and posted work finish before the chunk runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // get blocks until the chunk ends on the worker thread and rethrows its failure wrapped in
        // an ExecutionException.
        CompletableFuture.runAsync(() -> lua(chunk)).get();
        // Runs whatever the chunk posted back to the main thread, so its effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FrameLayout.LayoutParams layout(TextureView view)
    {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void requireRegistersTheLibraryTable()
    {
        assertEquals("function function function function function", lua("return type(cam.newView) .. ' ' .. type(cam.getCameraSize)"
                + " .. ' ' .. type(cam.hasFlash) .. ' ' .. type(cam.enableFlash) .. ' ' .. type(cam.capturePhoto)").tojstring(1));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void newViewPlacesTheViewInPixelsAndStartsTheRearCameraPreview()
    {
        // At xhdpi the density is 2, and x and y name the centre. Width 60 becomes 120 and height
        // 40 becomes 80 pixels; the left margin is 100*2 - 120/2 = 140 and the top margin 80*2 -
        // 80/2 = 120.
        lua("view = cam.newView{x = 100, y = 80, width = 60, height = 40, rotation = 90}");
        FrameLayout.LayoutParams params = layout(view());
        assertEquals(120, params.width);
        assertEquals(80, params.height);
        assertEquals(200 - 60, params.leftMargin);
        assertEquals(160 - 40, params.topMargin);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, camera().getDisplayOrientation());
        assertTrue(camera().isPreviewing());
        Camera.Size picture = ShadowPictureCamera.opened.getParameters().getPictureSize();
        assertEquals(640, picture.width);
        assertEquals(480, picture.height);
        assertEquals(1f, view().getAlpha(), 0f);
    }

    @Test
    public void newViewOpensTheCameraAskedForOnlyWhereThereIsOne()
    {
        // With only a rear camera, asking for the front one still opens id 0.
        lua("cam.newView{frontCamera = true}");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        RunMainLua.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        lua("cam.newView{frontCamera = true}");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // id 0 now also faces front, so no rear camera is left; the test expects the last opened
        // id to remain 1.
        RunMainLua.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        lua("cam.newView{}");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void newViewSetsThePictureSizeAndContinuousFocusOnlyWhereListed()
    {
        // Opens camera 0 directly to write the supported lists, under the keys Camera.Parameters
        // reads for its supported focus modes and picture sizes, then releases it so newView can
        // open it.
        Camera listing = Camera.open(0);
        listing.getParameters().set("focus-mode-values", "auto,continuous-picture");
        listing.getParameters().set("picture-size-values", "1280x960");
        listing.release();
        lua("cam.newView{}");
        // The plugin is expected to choose continuous-picture focus and the 1280x960 size because
        // they appear in those lists.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, ShadowPictureCamera.opened.getParameters().getFocusMode());
        assertEquals(1280, ShadowPictureCamera.opened.getParameters().getPictureSize().width);
    }

    @Test
    public void showHiddenLeavesTheViewTransparent()
    {
        lua("cam.newView{showHidden = true}");
        assertEquals(0f, view().getAlpha(), 0f);
    }

    @Test
    public void viewPropertiesReadTheValuesGivenToNewView()
    {
        Varargs values = lua("local view = cam.newView{x = 10, y = 20, width = 30, height = 40}"
                + " return view.x, view.y, view.width, view.height, view.colour");
        // Properties read back the content-unit values given, not pixels; a field never given,
        // like colour, reads nil.
        assertEquals("10 20 30 40", values.tojstring(1) + " " + values.tojstring(2) + " " + values.tojstring(3) + " " + values.tojstring(4));
        assertTrue(values.arg(5).isnil());
    }

    @Test
    public void settingPositionRecentresAndSettingSizeKeepsTheTopLeftCorner() throws Exception
    {
        lua("view = cam.newView{x = 100, y = 100, width = 40, height = 20}");
        // Set from another thread; at the default density of 1, the 40 by 20 view recentres on
        // (50, 60), giving margins 50-20=30 and 60-10=50.
        luaOnLuaThread("view.x = 50 view.y = 60");
        assertEquals(50 - 20, layout(view()).leftMargin);
        assertEquals(60 - 10, layout(view()).topMargin);
        // A plain lua call runs on the test thread. Changing size keeps the top-left corner at
        // (30, 50), so the margins stay put.
        lua("view.width = 80 view.height = 30");
        assertEquals(80, layout(view()).width);
        assertEquals(30, layout(view()).height);
        assertEquals(30, layout(view()).leftMargin);
        assertEquals(50, layout(view()).topMargin);
    }

    @Test
    public void hideAndUnhideSetTheAlpha()
    {
        lua("view = cam.newView{} view:hide()");
        assertEquals(0f, view().getAlpha(), 0f);
        lua("view:unhide()");
        assertEquals(1f, view().getAlpha(), 0f);
    }

    @Test
    public void setRotationTurnsTheDisplayOrientation()
    {
        lua("view = cam.newView{} view:setRotation(270)");
        assertEquals(270, camera().getDisplayOrientation());
        assertTrue(camera().isPreviewing());
        // After destroy, setRotation must not raise, because lua would pass any LuaError on and
        // fail the test.
        lua("view:destroy() view:setRotation(90)");
    }

    @Test
    public void destroyRemovesTheViewAndReleasesTheCamera()
    {
        lua("view = cam.newView{} view:destroy()");
        assertEquals(0, content.getChildCount());
        assertTrue(camera().isReleased());
        // select('#') counts returned values; once the camera is released, getCameraSize returns
        // none.
        assertEquals(0, lua("return select('#', cam.getCameraSize())").toint(1));
    }

    @Test
    public void getCameraSizeGivesPreviewHeightThenWidthOnceACameraIsOpen()
    {
        assertEquals(0, lua("return select('#', cam.getCameraSize())").toint(1));
        Varargs size = lua("cam.newView{} return cam.getCameraSize()");
        // Height comes first: 480, then 640 for the 640 by 480 preview.
        assertEquals(480, size.toint(1));
        assertEquals(640, size.toint(2));
    }

    @Test
    public void hasFlashAnswersWhetherTheDeviceHasOne()
    {
        // Only RunMainLua.run declares the flash feature, so this test's setup starts with
        // hasFlash false.
        assertFalse(lua("return cam.hasFlash()").toboolean(1));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(lua("return cam.hasFlash()").toboolean(1));
    }

    @Test
    public void enableFlashTurnsFlashOnForTrueAndOffOtherwiseOnceACameraIsOpen()
    {
        lua("cam.enableFlash(true) cam.newView{}");
        // The enableFlash(true) before any camera existed did not carry over; the newly opened
        // camera shows auto.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, ShadowPictureCamera.opened.getParameters().getFlashMode());
        lua("cam.enableFlash(true)");
        assertEquals(Camera.Parameters.FLASH_MODE_ON, ShadowPictureCamera.opened.getParameters().getFlashMode());
        lua("cam.enableFlash(false)");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ShadowPictureCamera.opened.getParameters().getFlashMode());
        // Only the boolean true turns the flash on, so the string 'on' leaves it off.
        lua("cam.enableFlash(true) cam.enableFlash('on')");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ShadowPictureCamera.opened.getParameters().getFlashMode());
    }

    @Test
    public void capturePhotoWritesTheRotatedJpegRestartsThePreviewAndCallsTheListener() throws IOException
    {
        File file = new File(folder.getRoot(), "photo.jpg");
        lua("view = cam.newView{} view:setRotation(90)");
        lua("cam.capturePhoto('" + file + "', function(event) status = event.status end)");
        // The listener is called only once the main looper runs, so status is read after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete", lua("return status").tojstring(1));
        BufferedImage photo = ImageIO.read(file);
        // With rotation 90, the 640 by 480 picture is saved as a 480-wide, 640-high image.
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // After the capture the preview must be running again.
        assertTrue(camera().isPreviewing());
        // A table listener is called through its androidCameraPreview method, since the dispatch
        // looks the method up by the event's name.
        lua("listener = {} function listener:androidCameraPreview(event) self.status = event.status end"
                + " cam.capturePhoto('" + file + "', listener)");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete", lua("return listener.status").tojstring(1));
    }

    @Test
    public void capturePhotoWritesTheQualityGivenElse100AndNeedsNoListener()
    {
        File given = new File(folder.getRoot(), "given.jpg");
        File defaulted = new File(folder.getRoot(), "defaulted.jpg");
        lua("cam.newView{} cam.capturePhoto('" + given + "', nil, 10) cam.capturePhoto('" + defaulted + "')");
        assertTrue(given.length() > 0);
        // Quality 10 must give a smaller file than the default of 100, and leaving out the
        // listener must not fail.
        assertTrue(given.length() < defaulted.length());
    }

    @Test
    public void capturePhotoToAPathThatCannotBeWrittenRestartsThePreviewAndTellsTheListener()
    {
        // The folder missing does not exist, so the write fails; the listener gets status failed
        // and the preview restarts.
        File file = new File(folder.getRoot(), "missing/photo.jpg");
        lua("cam.newView{} cam.capturePhoto('" + file + "', function(event) status = event.status end)");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed", lua("return status").tojstring(1));
        assertTrue(camera().isPreviewing());
    }

    @Test
    public void capturePhotoDoesNothingWhileNoCameraIsOpen()
    {
        File file = new File(folder.getRoot(), "none.jpg");
        lua("cam.capturePhoto('" + file + "', function() called = true end)");
        shadowOf(Looper.getMainLooper()).idle();
        // With no camera open, the listener is never called and no file is written.
        assertTrue(lua("return called").isnil(1));
        assertFalse(file.exists());
    }
}
