/*
 * Shows an error grid cell built from a FeatureCell. Its title becomes the message, its subtitle
 * labels a contact button, and a click passes its action URL to HomeActivity.sendEmail. setCell
 * must run before the view is created, because onCreateView reads the cell directly.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.talletec.featurepoints.ui.home.HomeActivity;

public class ErrorCell extends Fragment {

	private FeatureCell cell = null;
	private GridLayout.LayoutParams layout = null;
	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.error_cell, container, false);
		
		TextView message = (TextView) rootView.findViewById(R.id.error_message);
		message.setText(cell.getCellTitle());
		
		Button contactButton = (Button) rootView.findViewById(R.id.contact_support_button);
		contactButton.setText(cell.getCellSubTitle());
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The hosting activity must be a HomeActivity. The cell read here is whichever one
				// is set at click time.
				HomeActivity home = (HomeActivity)getActivity();
				home.sendEmail(cell.getCellActionUrl());
			}
		});

		if (layout != null) {
			rootView.setLayoutParams(layout);
		}

		return rootView;
	}

	public void setLayout(GridLayout.Spec row, GridLayout.Spec column, int width, int height) {
		// Stored for onCreateView, and applied at once if the view already exists.
		layout = new GridLayout.LayoutParams(row, column);
		layout.width = width;
		layout.height = height;
		if (rootView != null)
			rootView.setLayoutParams(layout);
	}

	public FeatureCell getCell() {
		return cell;
	}

	public void setCell(FeatureCell cell) {
		this.cell = cell;
	}
}
