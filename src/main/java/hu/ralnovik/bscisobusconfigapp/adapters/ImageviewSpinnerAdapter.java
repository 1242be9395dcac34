/*
 * Fills a spinner with nozzle items, and each row shows the item's name in white on a background
 * parsed from the item's color string. The list is either passed in ready-made or built from plain
 * names, and it can be replaced later. Each row has an edit button wired to open
 * CreateNozzleActivity for that item's id, although getView hides the button.
 */
package hu.ralnovik.bscisobusconfigapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.ralnovik.bscisobusconfigapp.R;
import hu.ralnovik.bscisobusconfigapp.dialogs.CreateNozzleActivity;
import hu.ralnovik.bscisobusconfigapp.nozzle.IsoNozzleItem;

import java.util.ArrayList;
import java.util.List;

public class ImageviewSpinnerAdapter extends BaseAdapter {

	Context context;
	List<IsoNozzleItem> colorList;
	LayoutInflater inflater;
	boolean hasColor;
	AdapterView.OnItemSelectedListener listener;

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public ImageviewSpinnerAdapter(Context applicationContext, List<IsoNozzleItem> colorList) {
		this.context = applicationContext;
		this.colorList = colorList;
		hasColor = true;
		inflater = LayoutInflater.from(applicationContext);
	}

	/**
	 * Wraps each name in an item with id 0, a fixed gray color string and an empty characteristic
	 * table, so getItemId returns 0 for every row built this way.
	 */
	public ImageviewSpinnerAdapter(Context applicationContext, String[] colorNameList) {
		colorList = new ArrayList<>();
		for (String nozzleName:  colorNameList) {
			colorList.add(new IsoNozzleItem(0, nozzleName, "#4d4d4d", new double[0][0]));
		}
		hasColor = false;
		this.context = applicationContext;
		inflater = LayoutInflater.from(applicationContext);
	}

	/**
	 * Only swaps the list reference; nothing here notifies the spinner, so the caller decides when
	 * the rows are rebuilt.
	 */
	public void ImageViewSpinnerColorListUpdate(List<IsoNozzleItem> colorList){
		this.colorList = colorList;
	}

	@Override
	public int getCount() {
		return colorList.size();
	}

	@Override
	public Object getItem(int i) {
		return colorList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return colorList.get(i).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed-in view is not reused.
		view = inflater.inflate(R.layout.colored_spinner_item, null);
		TextView names = view.findViewById(R.id.spinner_dropdown_textview);
		names.setText(colorList.get(position).getName());
		RelativeLayout body = view.findViewById(R.id.colored_spinner_item);
		body.setBackgroundColor(Color.parseColor(colorList.get(position).getRgb()));
		names.setTextColor(Color.WHITE);


		ImageView editButton = view.findViewById(R.id.edit_button);
		// The tag carries the row position so the shared click listener can read it back.
		editButton.setTag(position);
		editButton.setOnClickListener(editButtonOnClickListener);
		editButton.setVisibility(View.GONE);

		return view;
	}

	private View.OnClickListener editButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The intent carries the item id under "isoNozzleId", which CreateNozzleActivity reads
			// to switch to edit mode; FLAG_ACTIVITY_NEW_TASK is needed because the stored context
			// may be an application context rather than an Activity.
			Intent intent = new Intent(context, CreateNozzleActivity.class);
			Integer position = (Integer)v.getTag();
			int isoNozzleItemId = colorList.get(position).getId();
			intent.putExtra("isoNozzleId", isoNozzleItemId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	};

}
