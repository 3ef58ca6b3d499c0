/*
 * Sets a window's display cutout mode by writing the given value into its layout params.
 */
package app.display;

import android.view.WindowManager;

public final class CutoutHelper
{
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode)
    {
        params.layoutInDisplayCutoutMode = mode;
    }
}
