/*
 * Shows one progress photo, the file named by the "filename" extra, on the whole screen.
 */
package com.velsazo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class ImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView img = new ImageView(getApplicationContext());
		img.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filename")));
		setContentView(img);
	}
}
