/*
 * Fragment showing a spinning loading image. startAnimation runs as soon as the view is inflated.
 * Before that, both start and stop do nothing, because rotate is still null. isAnimating reports
 * the state set by the last start or stop call.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class LoadingFragment extends Fragment
{
    private ImageView rotate = null;
    private View rootView;
    private boolean isAnimating = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.rotate_loading, container, false);
        rotate = (ImageView) rootView.findViewById(R.id.rotate);

        startAnimation();

        return rootView;
    }

    public void startAnimation()
    {
        if (rotate != null)
        {
            isAnimating = true;

            // One full turn about the image's center; the pivots of 0.5 relative to self mark the
            // midpoint.
            RotateAnimation anim = new RotateAnimation(
                    -360f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            anim.setInterpolator(new LinearInterpolator());
            // With the linear interpolator, each turn runs at constant speed for 799 ms and
            // restarts forever.
            anim.setDuration(799);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);

            anim.setFillEnabled(true);
            anim.setFillAfter(true);

            rootView.setVisibility(View.VISIBLE);
            rotate.setVisibility(View.VISIBLE);

            // Clearing first means a repeated start replaces the running animation instead of
            // stacking.
            rotate.clearAnimation();
            rotate.startAnimation(anim);
        }
    }

    public void stopAnimation()
    {
        if (rotate != null)
        {
            isAnimating = false;

            // The whole root view is hidden too, not just the image.
            rootView.setVisibility(View.INVISIBLE);
            rotate.setVisibility(View.INVISIBLE);
            rotate.clearAnimation();
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }
}
