/*
 * Displays one section as an index, a unit and a width, inflated from section_control_layout.
 * Clicks are reported to an optional listener with the section's index and current width text. A
 * selected flag, flipped by changeBgColor, decides whether the row is highlighted.
 */
package hu.ralnovik.bscisobusconfigapp.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralnovik.bscisobusconfigapp.R;

import java.text.DecimalFormat;

public class SectionControlLayout extends LinearLayout {

	private LinearLayout mainLayout;
	private TextView index;
	private TextView unit;
	private TextView width;
	private ImageView imageView;

	Context context;
	private int id = 0;
	private boolean selected = false;


	public SectionControlLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The XML constructors reset the width text to 0.0, while the one-argument constructor keeps
	 * the layout's own text.
	 */
	public SectionControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		width.setText("0.0");
	}

	public SectionControlLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		width.setText("0.0");
	}

	public String getWidthText() { return width.getText().toString(); }

	/**
	 * DecimalFormat drops trailing zeros and rounds half-even: 3.0 shows as 3, 2.25 as 2.2.
	 */
	public void setWidthText(double w) {
		DecimalFormat df = new DecimalFormat("#.#"); //at most one decimal digit
		width.setText(df.format(w));
	}

	public int getIndex() { return id; }

	/**
	 * Keeps the value returned by getIndex and the shown text equal, as long as the index is only
	 * changed here.
	 */
	public void setIndex(int sectionIndex) {
		id = sectionIndex;
		index.setText(String.valueOf(sectionIndex));
	}

	public void setUnit(String unitString) { unit.setText(unitString); }

	private void init(Context context) {

		this.context = context;

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout = (LinearLayout) li.inflate(R.layout.section_control_layout, this, true);

		index = mainLayout.findViewById(R.id.section_control_index_textview);
		unit = mainLayout.findViewById(R.id.section_control_unit_textview);
		width = mainLayout.findViewById(R.id.section_control_width_edittext);

		// The index, the width and the whole row forward the same callback, so a tap anywhere
		// reports this section; taps are ignored while no listener is set.
		index.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { if(listener != null) {listener.onClick(getIndex(), getWidthText());}}});

		width.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { if(listener != null) {listener.onClick(getIndex(), getWidthText());}}});

		mainLayout.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { if(listener != null) {listener.onClick(getIndex(), getWidthText());}}});


	}

	// Interface for section corresponding click event
	OnSectionControlListener listener;

	public interface OnSectionControlListener {
		void onClick(int index, String width);
	}

	public void setOnSectionControlListener(OnSectionControlListener listener) {
		this.listener = listener;
	}

	// Highlight by color when selected/unselected
	public void changeBgColor() {
		// Since selected starts false, the first call highlights the row and the next one clears
		// it back to transparent.
		if (selected) {
			mainLayout.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mainLayout.setBackgroundColor(getResources().getColor(R.color.sc_highlight));
		}
		selected = !selected;
	}
}
