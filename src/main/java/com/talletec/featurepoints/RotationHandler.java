/*
 * Orientation listener that only logs when the sensor reports exactly 90 or 270 degrees. It
 * receives events only after enable() is called.
 */
package com.talletec.featurepoints;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

public class RotationHandler extends OrientationEventListener
{
    public RotationHandler(Context context)
    {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        if ((orientation == 90) || (orientation == 270))
        {
            Log.i("***********", "ROTATE");
        }
    }
}
