/*
 * Shows an array of items in a spinner and paints each row's background with the color string
 * stored under that row's index in a map. The same colored row is used for both the closed spinner
 * and its drop-down list, and rows are reused when the spinner passes one back.
 */
package hu.ralnovik.bscisobusconfigapp.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import hu.ralnovik.bscisobusconfigapp.R;

import java.util.HashMap;

public class ColorSpinnerArrayAdapter<T> extends ArrayAdapter<T> {

	private final T[] data;
	HashMap<Integer, T> colorMap;

	public ColorSpinnerArrayAdapter(Activity act, T[] resultList, HashMap<Integer, T> colorMap) {
		// Layout resource 0 is passed because the base class never inflates rows here; initView
		// supplies every view.
		super(act, 0, resultList);

		this.data = resultList;
		this.colorMap = colorMap;
	}
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	private View initView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.colored_spinner_item, parent, false);
		}

		TextView text_dropdown_item = convertView.findViewById(R.id.spinner_dropdown_textview);
		// The map is looked up by position and its value cast to String, so every index needs a
		// color string that Color.parseColor accepts; for position 2 the background comes from
		// colorMap.get(2) and the text from data[2].
		text_dropdown_item.setBackgroundColor(Color.parseColor((String) colorMap.get(position)));
		text_dropdown_item.setText(data[position].toString());
		return convertView;
	}
}
