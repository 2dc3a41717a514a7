/*
 * Fragment that only inflates the refresh_grid layout, unattached to the container; it holds no
 * state or logic.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RefreshGridFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                   return inflater.inflate(R.layout.refresh_grid, container, false);
    }
}
