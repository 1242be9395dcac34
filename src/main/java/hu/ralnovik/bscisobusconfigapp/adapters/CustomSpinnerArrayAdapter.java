/*
 * Spinner adapter that shows the selected item as checked, bold white text and shows drop-down
 * entries as black text on a fixed background color. It keeps a reference to the last
 * selected-item view so that setTextColor can recolor it later.
 */
package hu.ralnovik.bscisobusconfigapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import hu.ralnovik.bscisobusconfigapp.R;

public class CustomSpinnerArrayAdapter<T> extends ArrayAdapter<T> {

	private T[] data;

	private Context context;

	private CheckedTextView selectedTextView = null;

	public CustomSpinnerArrayAdapter(Context context, int layout, T[] objects) {
		super(context, layout, objects);
		this.context = context;
		this.data = objects;

	}

	/**
	 * Items are cast to CharSequence, so T must be a text type, and the layout given to the
	 * constructor must contain a CheckedTextView with the id android.R.id.text1.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the view from super layout
		View view = super.getView(position, convertView, parent);

		// It decides only the selected view TextView
		CheckedTextView textView = view.findViewById(android.R.id.text1);
		textView.setText((CharSequence) data[position]);
		textView.setChecked(true);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

		// Each getView call overwrites this, so it refers to the most recently built
		// closed-spinner view.
		this.selectedTextView = textView;
		return textView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			// Get the layout inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			// From the layout inflate the view from drop down
			view = inflater.inflate(R.layout.list_item_single_choice, parent, false);

			// The background is set only on freshly inflated views; recycled views keep the
			// background they already have.
			view.setBackgroundColor(context.getResources().getColor(R.color.dropdown_background_color));
		}


		// Adding new custom drop down view
		CheckedTextView textView =  view.findViewById(android.R.id.text1);
		if (textView != null) {
			textView.setTextColor(Color.BLACK);
			textView.setText((CharSequence) data[position]);
		}

		return view;
	}

	/**
	 * Works only after getView has run at least once, since selectedTextView starts as null.
	 */
	public void setTextColor(int color){
		selectedTextView.setTextColor(color);
	}
}
