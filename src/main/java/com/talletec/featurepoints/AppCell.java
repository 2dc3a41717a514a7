/*
 * Shows one feature entry as a grid cell fragment. onCreateView inflates one of two layouts, fills
 * title, subtitle, points and optional referral text from the attached FeatureCell, starts a
 * background icon download, and applies the stored layout params and separator settings. Callers
 * configure the fragment through setters either before or after its view exists. Settings made
 * before are kept in fields and replayed when the view is built, while the separator and
 * spec-based layout setters also act on the live view once it exists. Releasing a touch on a
 * selectable cell hands the cell's TravelInfo to the hosting HomeActivity.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletec.featurepoints.ui.home.HomeActivity;

public class AppCell extends Fragment
{
	private View rootView = null;
	/**
	 * The bottom separator, right or centre, that was last chosen while a view existed. It is null
	 * until then, so bottom visibility calls only store their value.
	 */
	private View currentBottomSep = null;
	/**
	 * Source of the displayed text, the icon URL and the touch action. When it is null, the
	 * inflated layout keeps its defaults and a touch release starts no travel.
	 */
	private FeatureCell cell = null;
	private GridLayout.LayoutParams layout = null;
	/**
	 * Separator visibilities are kept here and applied in onCreateView.
	 */
	private int firstSepLeft = 0;
	private int firstSepRight = 0;
	private int firstSepBot = 0;

	/**
	 * Chooses between the layout that has a referral field and the one without. It is read only in
	 * onCreateView, so it must be set before the view is created to have any effect.
	 */
	private boolean showRef = true;
	/**
	 * When the view is built, true selects the right bottom separator and false selects the centre
	 * one.
	 */
	private boolean rightAlignFirst = true;

	private boolean selectable = true;

	/**
	 * When true, the built view is made INVISIBLE, so it keeps its grid space but draws nothing.
	 */
	private boolean hiddenContent = false;

	public AppCell()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, and therefore its configured fields, across activity
		// recreation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		if (showRef)
		{
			rootView = inflater.inflate(R.layout.app_cell, container, false);
		}
		else
		{
			rootView = inflater.inflate(R.layout.app_no_ref_cell, container, false);
		}

		// Only selectable cells react to touch; otherwise no listener is attached.
		if (selectable)
		{
			rootView.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// A cancelled gesture restores the white background without acting, and
					// returns false.
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						v.setBackgroundColor(getResources().getColor(R.color.white));
						return false;
					}
					// Returning true on DOWN is what lets the view receive the matching UP. The
					// background colour change marks the press.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						v.setBackgroundColor(getResources().getColor(
								R.color.background_material_light));
						return true;
					}
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						v.setBackgroundColor(getResources().getColor(R.color.white));
						if (cell != null)
						{
							// The hosting activity must be a HomeActivity for this cast to
							// succeed.
							HomeActivity home = (HomeActivity) getActivity();
							cell.getTravelInfo().ProcessTravel(home);
						}
						return true;
					}
					return false;
				}
			});
		}

		final TextView titleView = (TextView) rootView.findViewById(R.id.titleTextView);
		final TextView subTitleView = (TextView) rootView.findViewById(R.id.subTitleTextView);
		final TextView pointsView = (TextView) rootView.findViewById(R.id.pointsTextView);
		if (cell != null)
		{
			titleView.setText(cell.getCellTitle());
			subTitleView.setText(cell.getCellSubTitle());
			String pointsValue = "+ " + cell.getPointsValue();
			// The "+ " prefix counts toward the length, so any value of 4 or more characters, such
			// as "+ 1234" (6), drops the text size to 16.
			if (pointsValue.length() >= 6)
			{
				pointsView.setTextSize(16F);
			}
			pointsView.setText(pointsValue);

			if (showRef)
			{
				TextView refView = (TextView) rootView.findViewById(R.id.refTextView);
				String refValue = "+ " + cell.getReferralValue();
				if (refValue.length() >= 6)
				{
					refView.setTextSize(16F);
				}
				refView.setText(refValue);
			}

			// The placeholder icon shows at once. The download below waits on get(), so it runs on
			// its own thread and passes the result to the UI thread through iconView.post.
			final ImageView iconView = (ImageView) rootView.findViewById(R.id.app_cell_icon);
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.icongridmedium));

			new Thread(new Runnable()
			{
				public void run()
				{
					Drawable d = null;
					try
					{
						d = new ImageDownloader().execute(cell.getCellImage()).get();
					}
					catch (Exception e)
					{
						Log.e("***", "Failed to download icon: " + cell.getCellImage());
					}
					// If the download fails or returns null, the placeholder icon stays.
					if (d != null)
					{
						final Drawable set = d;
						iconView.post(new Runnable()
						{
							public void run()
							{
								iconView.setImageDrawable(set);
							}
						});
					}
					else
					{
						Log.e("***", "Icon download was null");
					}
				}
			}).start();
		}

		if (layout != null)
		{
			rootView.setLayoutParams(layout);
		}

		// Replays the stored separator settings.
		setLeftSeparatorVisibility(firstSepLeft);
		setRightSeparatorVisibility(firstSepRight);

		// Picking the right or centre separator sets currentBottomSep and makes it visible;
		// the stored bottom visibility is applied to it afterwards.
		if (rightAlignFirst) this.setBottomSepRight();
		else this.setBottomSepCenter();
		setBottomSeparatorVisibility(firstSepBot);

		if (hiddenContent)
		{
			rootView.setVisibility(View.INVISIBLE);
		}

		return rootView;
	}

	public void setLayout(GridLayout.Spec row, GridLayout.Spec column, int width, int height)
	{
		// Builds fresh params from the specs and size. They are stored for onCreateView and, if
		// the view already exists, also applied to it directly.
		layout = new GridLayout.LayoutParams(row, column);
		layout.width = width;
		layout.height = height;
		if (rootView != null) rootView.setLayoutParams(layout);
	}

	// Pass through a View visibility option
	public void setBottomSeparatorVisibility(int visibility)
	{
		// The value is kept for onCreateView and applied now if the view and a chosen bottom
		// separator exist.
		firstSepBot = visibility;
		if (rootView != null && currentBottomSep != null)
			currentBottomSep.setVisibility(visibility);
	}

	/**
	 * Stores the value for later replay and, once the view exists, also applies it to the right
	 * edge line at once.
	 */
	public void setRightSeparatorVisibility(int visibility)
	{
		if (rootView == null)
		{
			firstSepRight = visibility;
		}
		else
		{
			firstSepRight = visibility;
			View sep = rootView.findViewById(R.id.rightSideLineBreak);
			sep.setVisibility(visibility);
		}
	}

	/**
	 * Follows the same store-then-apply rule as the right separator, for the left edge line.
	 */
	public void setLeftSeparatorVisibility(int visibility)
	{
		if (rootView == null)
		{
			firstSepLeft = visibility;
		}
		else
		{
			firstSepLeft = visibility;
			View sep = rootView.findViewById(R.id.leftSideLineBreak);
			sep.setVisibility(visibility);
		}

	}

	public void hideLeftRightSeparator()
	{
		this.setRightSeparatorVisibility(View.INVISIBLE);
		this.setLeftSeparatorVisibility(View.INVISIBLE);
	}

	public void showLeftRightSeparator()
	{
		this.setRightSeparatorVisibility(View.VISIBLE);
		this.setLeftSeparatorVisibility(View.VISIBLE);
	}

	/**
	 * The bottom part reaches a view only once a bottom separator has been chosen; until then it
	 * is only stored for onCreateView.
	 */
	public void showAllSeparators()
	{
		this.showLeftRightSeparator();
		this.setBottomSeparatorVisibility(View.VISIBLE);
	}

	/**
	 * Hides the centre bottom line, shows the right one, and makes it the target of later bottom
	 * visibility calls. Before the view exists, only the choice is stored.
	 */
	public void setBottomSepRight()
	{
		if (rootView == null)
		{
			rightAlignFirst = true;
		}
		else
		{
			rightAlignFirst = true;
			View centerSep = rootView.findViewById(R.id.bottomLineBreakCenter);
			centerSep.setVisibility(View.INVISIBLE);

			currentBottomSep = rootView.findViewById(R.id.bottomLineBreakRight);
			currentBottomSep.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works like setBottomSepRight in the other direction: hides the right line and makes the
	 * centre line current and visible.
	 */
	public void setBottomSepCenter()
	{
		if (rootView == null)
		{
			rightAlignFirst = false;
		}
		else
		{
			rightAlignFirst = false;
			View rightSep = rootView.findViewById(R.id.bottomLineBreakRight);
			rightSep.setVisibility(View.INVISIBLE);

			currentBottomSep = rootView.findViewById(R.id.bottomLineBreakCenter);
			currentBottomSep.setVisibility(View.VISIBLE);
		}
	}

	// Getters and Setters
	public FeatureCell getCell()
	{
		return cell;
	}

	public void setCell(FeatureCell cell)
	{
		this.cell = cell;
	}

	public GridLayout.LayoutParams getLayout()
	{
		return layout;
	}

	/**
	 * Unlike the spec-based overload, this only stores the params, so a view that was already
	 * created keeps its old ones.
	 */
	public void setLayout(GridLayout.LayoutParams layout)
	{
		this.layout = layout;
	}

	public boolean isShowRef()
	{
		return showRef;
	}

	public void setShowRef(boolean showRef)
	{
		this.showRef = showRef;
	}

	public boolean isSelectable()
	{
		return selectable;
	}

	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	public boolean isHiddenContent()
	{
		return hiddenContent;
	}

	public void setHiddenContent(boolean hiddenContent)
	{
		this.hiddenContent = hiddenContent;
	}
}
