/*
 * Fragment for one hero page. It shows the page's image at the size stored in DataBox and runs the
 * page's TravelInfo when a touch is released. setPage must run before the view is created for the
 * image and tap to work. Padding depends on tablet and orientation, and is reapplied on each
 * configuration change.
 */
package com.talletec.featurepoints;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talletec.featurepoints.ui.home.HomeActivity;

public class HeroPageFragment extends Fragment
{
    private View rootView;
    private HeroPage page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the page reference across configuration changes, since it
        // is only ever set through setPage and never saved to a Bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.hero_page, container, false);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean ret = false;

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Cancelled touches are not consumed
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    ret = true;
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (page != null)
                    {
                        // This needs the host activity to be a HomeActivity and the page to have a
                        // TravelInfo.
                        HomeActivity home = (HomeActivity)getActivity();
                        page.getTravelInfo().ProcessTravel(home);
                    }

                    ret = true;
                }

                return ret;
            }
        });

        ImageView imageView = (ImageView) rootView.findViewById(R.id.heroImage);
        if (page != null)
            imageView.setImageDrawable(page.getPageImage());

        // The cast requires the image's parent in hero_page to be a LinearLayout.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)imageView.getLayoutParams());
        params.height = (int)DataBox.getInstance().getHeroHeight();
        params.width = (int)DataBox.getInstance().getHeroWidth();
        imageView.setLayoutParams(params);

        setupPadding();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setupPadding();
    }

    public void setupPadding()
    {
        // Only tablets get padding. Values are in pixels: 2 on left and right in landscape, none
        // in portrait.
        if ( (rootView != null) && DataBox.getInstance().isTablet())
        {
            // Hero page with padding param order: left, top, right, bottom
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                rootView.setPadding(2, 0, 2, 0);
            else
                rootView.setPadding(0, 0, 0, 0);
        }
    }

    public HeroPage getPage() {
        return page;
    }

    public void setPage(HeroPage page)
    {
        this.page = page;
    }
}
