/*
 * Shows a grid cell fragment with a FeatureTable's empty-list text, positioned in a GridLayout by
 * the params stored through setLayout. The table must be set before the view is built for its text
 * to appear; otherwise the layout's default text stays.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

public class EmptyListCell extends Fragment
{
	private FeatureTable table = null;
	private GridLayout.LayoutParams layout = null;
	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.empty_list_cell, container, false);
		TextView message = (TextView) rootView.findViewById(R.id.no_list_message);
		if (table != null)
		{
			message.setText(table.getTableEmptyText());
		}

		if (layout != null)
		{
			rootView.setLayoutParams(layout);
		}

		// No action used at this time.
		rootView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN and UP are consumed, so the gesture ends at this cell; CANCEL and every
				// other action return false.
				if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					return false;
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					return true;
				}
				return false;
			}
		});
		return rootView;
	}

	public FeatureTable getTable()
	{
		return table;
	}

	public void setTable(FeatureTable table)
	{
		this.table = table;
	}

	public void setLayout(GridLayout.Spec row, GridLayout.Spec column, int width, int height)
	{
		// Stored for onCreateView, and applied at once if the view already exists.
		layout = new GridLayout.LayoutParams(row, column);
		layout.width = width;
		layout.height = height;
		if (rootView != null) rootView.setLayoutParams(layout);
	}
}
