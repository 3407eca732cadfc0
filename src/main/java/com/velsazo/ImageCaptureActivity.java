/*
 * Takes the month's progress photo. It asks the device's camera app for a picture and writes the
 * returned image as a JPEG into the public DCIM/pushups folder, under a name that starts with
 * DataActivity's prefix for the month. A cancelled
 * capture finishes with nothing written.
 */
package com.velsazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ImageCaptureActivity extends Activity {
	private static final int CAPTURE_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_REQUEST && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				File dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getAbsolutePath() + "/pushups/");
				dir.mkdirs();
				Calendar c = Calendar.getInstance();
				String name = DataActivity.imagePrefix(c.get(Calendar.YEAR), c.get(Calendar.MONTH))
						+ c.getTimeInMillis() + ".jpg";
				FileOutputStream out = new FileOutputStream(new File(dir, name));
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), ex.getMessage(),
						Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
		}
		finish();
	}
}
