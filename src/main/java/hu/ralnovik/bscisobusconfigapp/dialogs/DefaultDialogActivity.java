/*
 * Base for activities that look like dialogs. onCreate locks the orientation, loads a shared
 * layout with a header text and a body container, and sets the header font from assets. It then
 * calls the subclass's initializeContent to fill the header and body. Both are hidden while the
 * activity is paused and shown again on resume.
 */
package hu.ralnovik.bscisobusconfigapp.dialogs;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.ralnovik.bscisobusconfigapp.Fonts;
import hu.ralnovik.bscisobusconfigapp.R;

public abstract class DefaultDialogActivity extends AppCompatActivity {
	//dialogheader
	protected TextView dialogHeaderTextView;
	protected LinearLayout dialogBodyLayout;
	/**
	 * Called at the end of onCreate, after dialogHeaderTextView and dialogBodyLayout are assigned,
	 * so implementations can use both; views added to the body can be found with findViewById once
	 * this returns.
	 */
	abstract protected void initializeContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lock to landscape on every API level except 26
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
		} else {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.default_dialog_activity);

		dialogHeaderTextView = findViewById(R.id.dialog_activity_text_header);
		dialogBodyLayout = findViewById(R.id.dialog_activity_body);
		// Change header font to "IMPACT"
		dialogHeaderTextView.setTypeface(Typeface.createFromAsset(getAssets(),
				Fonts.boldFont));

		initializeContent();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Looked up again by id rather than read from fields; the body found here is the same view
		// as dialogBodyLayout.
		LinearLayout dialogHeader = findViewById(R.id.dialog_activity_header);
		LinearLayout dialogBody = findViewById(R.id.dialog_activity_body);

		dialogBody.setVisibility(View.INVISIBLE);
		dialogHeader.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		LinearLayout dialogHeader = findViewById(R.id.dialog_activity_header);
		LinearLayout dialogBody = findViewById(R.id.dialog_activity_body);

		dialogBody.setVisibility(View.VISIBLE);
		dialogHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
