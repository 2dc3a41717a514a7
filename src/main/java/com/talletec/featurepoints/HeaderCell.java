/*
 * Fragment that shows one header label in a grid, with optional grid position and size. The text
 * is read once, in onCreateView. The layout can be given before or after the view exists, and
 * either way it ends up on the root view.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

public class HeaderCell extends Fragment
{
    private String headerText;
    private GridLayout.LayoutParams layout = null;
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated unattached (false), so the params below are not overwritten by the
        // container.
        rootView = inflater.inflate(R.layout.header_cell, container, false);

        TextView headerView = (TextView) rootView.findViewById(R.id.headerTextView);
        headerView.setText(headerText);

        // If setLayout ran before the view existed, its stored params are applied here.
        if (layout != null)
            rootView.setLayoutParams(layout);

        return rootView;
    }

    public void setLayout(GridLayout.Spec row, GridLayout.Spec column, int width, int height)
    {
        layout = new GridLayout.LayoutParams(row, column);
        layout.width = width;
        layout.height = height;

        // If the view already exists, the new params take effect now; otherwise onCreateView
        // applies them later.
        if (rootView != null)
            rootView.setLayoutParams(layout);
    }

    public String getHeaderText()
    {
        return headerText;
    }

    /**
     * The shown label is not updated if the view already exists; the new text appears only when
     * the view is next created.
     */
    public void setHeaderText(String headerText)
    {
        this.headerText = headerText;
    }
}
