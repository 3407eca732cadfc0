/*
 * Checks the photo path: ImageCaptureActivity asks the camera for a picture and stores the
 * returned bitmap as a JPEG under DCIM/pushups. DataActivity shows the month's photos as
 * thumbnails that open ImageViewActivity, and that screen displays the stored file. capture plays
 * the camera's part with a 40 x 30 bitmap, so later checks can trace that size and the file it
 * produces.
 */
package com.velsazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private static File photoDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pushups");
    }

    /** Runs ImageCaptureActivity and hands back the camera app's answer. */
    private static ImageCaptureActivity capture(int resultCode) {
        ImageCaptureActivity a = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        // The activity must have started the image-capture intent for a result; the answer goes
        // back against that same request.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The bitmap travels in the "data" extra; its 40 x 30 size is checked again after saving.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(a).receiveResult(request, resultCode, result);
        // The activity finishes whether the result is OK or cancelled.
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void capturedPhotoIsStoredUnderYearAndMonth() {
        capture(Activity.RESULT_CANCELED);
        // File.list() returns null when the directory does not exist, so a cancelled capture
        // writes nothing, not even the folder.
        assertEquals(null, photoDir().list());
        capture(Activity.RESULT_OK);
        Calendar c = Calendar.getInstance();
        String[] files = photoDir().list();
        assertEquals(1, files.length);
        // Calendar.MONTH counts from 0, so a photo taken in November 2026 starts with 202610 and
        // one taken in January 2026 with 20260.
        assertTrue(files[0].startsWith("" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH)));
        assertTrue(files[0].endsWith(".jpg"));
    }

    @Test
    public void monthPhotoShowsAsThumbnailThatOpensIt() throws Exception {
        capture(Activity.RESULT_OK);
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        ViewGroup thumbnails = (ViewGroup) DataActivityTest.list(data).getChildAt(0);
        ImageButton thumb = (ImageButton) thumbnails.getChildAt(0);
        assertNotNull(thumb.getDrawable());
        thumb.performClick();
        Intent open = shadowOf(data).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());
        // The click passes the absolute path of the one stored file under "filename".
        assertEquals(photoDir().listFiles()[0].getAbsolutePath(), open.getStringExtra("filename"));

        // Two empty files whose names both begin with 20261: month index 1 and month index 10 of
        // 2026 under the zero-based naming.
        new File(photoDir(), "20261_a.jpg").createNewFile();
        new File(photoDir(), "202610_b.jpg").createNewFile();
        ViewGroup february = (ViewGroup) DataActivityTest.list(DataActivityTest.open(1, 2026)).getChildAt(0);
        // Exactly one thumbnail appears, so the two names are told apart even though one starts
        // with the other's digits.
        assertEquals(1, february.getChildCount());
    }

    @Test
    public void imageViewShowsTheNamedPhoto() {
        capture(Activity.RESULT_OK);
        String file = photoDir().listFiles()[0].getAbsolutePath();
        Intent i = new Intent().putExtra("filename", file);
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, i).setup().get();
        // The image view is the content root's first child. Its bitmap keeps the 40 x 30 size sent
        // by capture, so the file was written and read back at full size.
        ImageView img = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}
