/*
 * Full-screen zoomable PhotoView showing one bundled drawable, with a text button that finishes
 * the activity; nothing is read from the intent, so every launch shows the same image.
 */
package com.teldefen.app.release;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractBaseActivity;

import uk.co.senab.photoview.PhotoView;

public class ShowPictureActivity extends AbstractBaseActivity {

	private PhotoView photoView;
	private TextView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.message_show_big_image);
		super.onCreate(savedInstanceState);
		photoView = (PhotoView) findViewById(R.id.image);
		photoView.setImageResource(R.drawable.baozhao);
		closeButton = (TextView) findViewById(R.id.text_ok);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowPictureActivity.this.finish();
			}
		});
	}
}
