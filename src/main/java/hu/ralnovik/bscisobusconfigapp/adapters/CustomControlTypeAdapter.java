/*
 * Binds one row per controller in a RecyclerView, and each row holds an ID spinner and a
 * section-number spinner. Rows start at selections read from a two-row array. Every choice the
 * user makes goes straight back into the shared ConfigurationSingleton, keyed by the row's
 * position. The row count also comes from the singleton, so the array and the singleton's
 * controller number must agree.
 */
package hu.ralnovik.bscisobusconfigapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hu.ralnovik.bscisobusconfigapp.ConfigurationSingleton;
import hu.ralnovik.bscisobusconfigapp.R;

public class CustomControlTypeAdapter extends RecyclerView.Adapter {

	int[][] spinnerValues;
	int activeControllerNumber;
	Context context ;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		Spinner ID;
		Spinner sectionNumber;

		public ViewHolder(View view) {
			super(view);
			ID = view.findViewById(R.id.section_id_spinner);
			sectionNumber = view.findViewById(R.id.section_number_value);
		}
	}

	public CustomControlTypeAdapter(int[][] spinnerValues, int activeControllerNumber, Context context) {
		this.spinnerValues = spinnerValues;
		this.context = context;
		this.activeControllerNumber = activeControllerNumber;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Create a new view, which defines the UI of the list item
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.add_controller_type, parent, false);

		return new ViewHolder(view);
	}

// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		ViewHolder viewHolder = (ViewHolder) holder;

		// Row 0 of spinnerValues holds the ID selection and row 1 the section-number selection;
		// each needs an entry for every position below getItemCount, or the indexing throws.
		viewHolder.ID.setSelection(spinnerValues[0][position]);

		viewHolder.sectionNumber.setSelection(spinnerValues[1][position]);

		// Each bind attaches fresh listeners that replace any left on a recycled holder, so a
		// listener always writes to the controller at the position the holder was last bound to.
		viewHolder.ID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


				// pos is the index chosen in the spinner, stored as the ID of the controller at
				// this row's position.
				ConfigurationSingleton.getInstance().setControllerID(position, pos);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		viewHolder.sectionNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				ConfigurationSingleton.getInstance().setControllerLength(position, pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public int getItemCount() {
		// The count comes from the singleton rather than from the length of spinnerValues.
		return ConfigurationSingleton.getInstance().getControllerNumber();
	}
}
