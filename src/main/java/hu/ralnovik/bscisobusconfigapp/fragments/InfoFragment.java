/*
 * Shows an info panel with the BSC version read from ConfigurationSingleton and a fixed app
 * version.
 */
package hu.ralnovik.bscisobusconfigapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hu.ralnovik.bscisobusconfigapp.ConfigurationSingleton;
import hu.ralnovik.bscisobusconfigapp.R;

public class InfoFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_info_panel, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Major and minor are passed as the two format arguments of the info_bsc_version string.
        int VMajor = ConfigurationSingleton.getInstance().GL_getBSCVersionMajor();
        int VMinor = ConfigurationSingleton.getInstance().GL_getBSCVersionMinor();
        ((TextView) view.findViewById(R.id.bsc_version)).setText(getString(R.string.info_bsc_version,VMajor,VMinor));
        ((TextView) view.findViewById(R.id.app_version)).setText(getString(R.string.info_app_version, "1.0", 1));
    }
}
