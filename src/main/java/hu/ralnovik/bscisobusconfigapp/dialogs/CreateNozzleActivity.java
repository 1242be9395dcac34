/*
 * Dialog-style activity that collects a nozzle name, a color from a fixed palette and seven
 * characteristic values, then hands them to IsoNozzleHandler and closes. The base class's onCreate
 * calls initializeContent, which sets the header and inflates the form into the dialog body. For
 * that reason the view lookups in onCreate succeed only after super.onCreate returns. The palette
 * index chosen in the spinner is held in selectedColorId until save.
 */
package hu.ralnovik.bscisobusconfigapp.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import hu.ralnovik.bscisobusconfigapp.R;
import hu.ralnovik.bscisobusconfigapp.adapters.ColorSpinnerArrayAdapter;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateNozzleActivity extends DefaultDialogActivity{
	Button saveButton;
	Button cancelButton;
	EditText nameEditText;
	Integer selectedColorId;
	private boolean isInEditMode = false;
	private final List<EditText> characteristicEditText = new ArrayList<>();
	private int isoNozzleId = -1;
	/**
	 * Key i holds the color string painted behind colorName[i] in the spinner, so the map and the
	 * array must keep the same order and size.
	 */
	private final HashMap<Integer, String> colorPalette = new HashMap<>();
	private final String[] colorName = new String[]{
			"Orange",
			"Green",
			"Light green",
			"Yellow",
			"Lilac",
			"Blue",
			"Light blue",
			"Brown red",
			"Red",
			"Brown",
			"Gray",
			"White",
			"Black"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, because it builds the base layout and inflates the form that this method
		// then searches.
		super.onCreate(savedInstanceState);

		colorPalette.put(0, "#ffbf00");
		colorPalette.put(1, "#00af52");
		colorPalette.put(2, "#c3d79a");
		colorPalette.put(3, "#ffff01");
		colorPalette.put(4, "#e3a5ec");
		colorPalette.put(5, "#0170bf");
		colorPalette.put(6, "#02aff3");
		colorPalette.put(7, "#8c0104");
		colorPalette.put(8, "#fe0002");
		colorPalette.put(9, "#a1512c");
		colorPalette.put(10, "#bfbfbf");
		colorPalette.put(11, "#ffffff");
		colorPalette.put(12, "#000000");

		characteristicEditText.add(findViewById(R.id.table_value_1));
		characteristicEditText.add(findViewById(R.id.table_value_2));
		characteristicEditText.add(findViewById(R.id.table_value_3));
		characteristicEditText.add(findViewById(R.id.table_value_4));
		characteristicEditText.add(findViewById(R.id.table_value_5));
		characteristicEditText.add(findViewById(R.id.table_value_6));
		characteristicEditText.add(findViewById(R.id.table_value_7));
		nameEditText = findViewById(R.id.nozzle_name_value_edittext);
		saveButton = findViewById(R.id.ok_button);
		saveButton.setOnClickListener(saveButtonOnClickListener);
		cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(cancelButtonOnClickListener);

		Spinner spinner = findViewById(R.id.nozzle_color_spinner);
		// The spinner position also serves as the palette key, and it becomes the color id saved
		// with the nozzle.
		spinner.setAdapter(new ColorSpinnerArrayAdapter(this, colorName, colorPalette));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				selectedColorId = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

	}

	@Override
	protected void initializeContent() {
		final Intent intent = getIntent();
		if (intent != null) {
			// An id of -1, which is also the default when the extra is absent, means create mode;
			// any other value means edit mode, which here only picks the header string.
			this.isoNozzleId = intent.getIntExtra("isoNozzleId", -1);
		}

		if (isoNozzleId != -1) {
			this.isInEditMode = true;
		}

		if (isInEditMode) {
			dialogHeaderTextView.setText(R.string.edit_nozzle);

		} else {
			dialogHeaderTextView.setText(R.string.create_nozzle);
		}

		dialogBodyLayout.addView(View.inflate(this, R.layout.create_nozzle_activity,null));

	}

	private View.OnClickListener cancelButtonOnClickListener = view -> {
		this.finish();
	};
	private View.OnClickListener saveButtonOnClickListener = view -> {
		// Check if nozzle name was given
		final String nozzleName = nameEditText.getText().toString();
		if (nozzleName.equals("")) {
			Toast.makeText(this, "You did not enter a nozzle name!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Seven rows, one per field: column 0 holds the row number 1 to 7 and column 1 the entered
		// value, so "2,5" in the third field gives the row {3, 2.5}.
		final double[][] values = new double[7][2];
		for (int i = 0; i < characteristicEditText.size(); i ++) {
			values[i][0] = i + 1;
			// The cast to float means the stored double keeps only float precision.
			values[i][1] = (float)getValue(characteristicEditText.get(i));
		}
		// Reached only with a non-empty name; an empty name returns earlier and leaves the dialog
		// open.
		IsoNozzleHandler.getInstance(this).addNewIsoNozzleItem(nozzleName, selectedColorId, values);
		this.finish();
	};
	/**
	 * Returns 0 for a missing view, empty text or text that does not parse, so a blank field is
	 * saved as 0.
	 */
	private double getValue(View editText) {
		EditText view = (EditText) editText;

		if (view != null && view.getText() != null && !view.getText().toString().equals("")) {

			try {
				String string = view.getText().toString();
				// Accept a decimal comma as well as a decimal point
				if (string.contains(",")) {
					// Only the first comma is replaced, so "1,5" parses as 1.5, while "1,5,0"
					// becomes "1.5,0", fails in the catch and gives 0.
					string = string.replaceFirst(",", ".");
				}
				return Double.parseDouble(string);
			} catch (NumberFormatException e) {
				Log.e("CreateNozzleActivity", "String-Double cast exception. String was: " + view.getText());
				e.printStackTrace();
			}
		}
		return 0;
	}
}
