/*
 * Provides one editable row with a pressure field, a capacity field and a remove button, inflated
 * from nozzle_property_view. Callers set and read both fields as raw strings and decide what the
 * remove button does.
 */
package hu.ralnovik.bscisobusconfigapp.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import hu.ralnovik.bscisobusconfigapp.R;

public class NozzlePropertyView extends LinearLayout {

    Button removeButton;
    EditText pressure_edittext;
    EditText capacity_edittext;
    Context context;

    /**
     * Used when inflated from XML; the remove button has no listener until
     * setRemoveButtonOnClickListener is called.
     */
    public NozzlePropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public NozzlePropertyView(Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        init();
        removeButton.setOnClickListener(listener);
    }

    /**
     * Attaches the layout to this view and caches its three children; every accessor depends on
     * this having run in the constructor.
     */
    private void init() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) li.inflate(R.layout.nozzle_property_view, this, true);

        removeButton = view.findViewById(R.id.remove_button1);
        pressure_edittext = view.findViewById(R.id.pressure_edittext1);
        capacity_edittext = view.findViewById(R.id.capacity_edittext1);

    }

    public void setRemoveButtonOnClickListener(View.OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }

    public void setPressureText(String text) {
        pressure_edittext.setText(text);
    }

    /**
     * Returns the text as typed, possibly empty; parsing is left to the caller.
     */
    public String getPressureText() { return pressure_edittext.getText().toString(); }

    public void setCapacityText(String text) {
        capacity_edittext.setText(text);
    }

    public String getCapacityText() { return capacity_edittext.getText().toString(); }
}
