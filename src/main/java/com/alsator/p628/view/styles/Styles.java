/*
 * Gathers the app's shared look: an id counter, screen and density helpers, a bitmap subsampling
 * calculator, and fixed fonts, colors, dimensions and event icons. Every resource-based value is
 * read through the activity returned by MainActivity.getSharedActivity(), so those methods need
 * that activity to be available. Nothing is cached; each call reads resources or assets again.
 */
package com.alsator.p628.view.styles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alsator.p628.MainActivity;
import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEventDoctor;
import com.alsator.p628.valueObjects.ContainerEventGeneral;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;

public final class Styles {

    /**
     * Shared by all callers and starting at zero, so the first id handed out is 1 and each later
     * call returns the next integer.
     */
    private static int _id = 0;
    public static int getUniqueId() {
        return ++_id;
    }

    /**
     * Uses the default display of the shared activity's window manager and returns a rectangle
     * anchored at the origin with that display's reported width and height.
     */
    public static Rect screenSize() {
        WindowManager wm = (WindowManager) MainActivity.getSharedActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return  new Rect(0, 0, display.getWidth(), display.getHeight());
    }

    public static int screenWidth() {
        return screenSize().width();
    }

    public static int screenHeight() {
        return screenSize().height();
    }

    public static float convertPixelsToDp(float px){
        Resources resources = MainActivity.getSharedActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the number of pixels per dp, so 100 px at 320 dpi gives 100 / 2 = 50
        // dp.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Returns a power-of-two factor. For a 4000x3000 image and a 1000x750 target, the halves are
     * 2000x1500. Both exceed the target, so the factor doubles to 2; then 2000/2 = 1000 is not
     * above 1000, and the loop stops at 2.
     */
    public static int calculateInSampleSize(int imageWidth, int imageHeight, int requiredWidth, int requiredHeight) {
        int inSampleSize = 1;

        // An image no larger than the target in either dimension keeps a factor of 1.
        if (imageHeight > requiredHeight || imageWidth > requiredWidth) {
            int halfHeight = imageHeight / 2;
            int halfWidth = imageWidth / 2;

            // Each doubling happens only while both halved dimensions, divided by the current
            // factor, stay above the target. A factor above 1 therefore never shrinks either side
            // below the requested size.
            while ((halfHeight / inSampleSize) > requiredHeight && (halfWidth / inSampleSize) > requiredWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /*
    Typefaces
     */

    public static Typeface fontLight() {
        // Each call loads a new Typeface from the assets folder; the three font helpers differ
        // only in the file they read.
        return Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(),  "fonts/Gotham-Book.ttf");
    }

    public static Typeface fontRegular() {
        return Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(),  "fonts/Gotham-Medium.ttf");
    }

    public static Typeface fontBold() {
        return Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(),  "fonts/Gotham-Bold.ttf");
    }


    /*
    Font sizes
     */

    public static int fontSizeSmall() {
        // getDimensionPixelSize yields whole pixels, which matches the
        // setTextSize(COMPLEX_UNIT_PX, ...) calls that consume these sizes.
        return MainActivity.getSharedActivity().getResources().getDimensionPixelSize(R.dimen.fontSizeSmall);
    }

    public static int fontSizeMedium() {
        return MainActivity.getSharedActivity().getResources().getDimensionPixelSize(R.dimen.fontSizeMedium);
    }

    public static int fontSizeBig() {
        return MainActivity.getSharedActivity().getResources().getDimensionPixelSize(R.dimen.fontSizeBig);
    }


    /*
    Colors
     */

    public static int colorWhite() {
        return Color.WHITE;
    }

    public static int colorGreen() {
        return Color.rgb(203, 211, 0);
    }

    public static int colorGrayDark() {
        return Color.rgb(26, 26, 26);
    }

    public static int colorGrayLight() {
        return Color.rgb(76, 96, 104);
    }

    public static int colorBlue() {
        return Color.rgb(104, 185, 227);
    }

    public static int colorLighterBlue() {
        return Color.rgb(217, 232, 248);
    }

    public static int colorLightestBlue() {
        return Color.rgb(233, 243, 252);
    }


    /*
    Margins
     */

    public static int marginDefault() {
        // getDimension returns pixels as a float, and the cast drops the fraction; for example,
        // 12.75 px becomes 12.
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginDefault);
    }

    public static int marginDefaultHalf() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginHalfDefault);
    }

    public static int marginMinimal() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginMinimal);
    }

    public static int marginSmall() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginSmall);
    }

    public static int marginBig() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginBig);
    }

    public static int marginLarge() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginLarge);
    }

    public static int marginBeforeViewDefault() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginBeforeViewDefault);
    }


    /*
    sizes
     */
    public static int itemHeightDefault() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.itemHeightDefault);
    }

    public static int itemHeightDefaultMedium() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.itemHeightDefaultMedium);
    }

    public static int separatorHeight() {
        // Separators are exactly as tall as the minimal margin.
        return marginMinimal();
    }


    public static float disabledButtonAlpha() {
        // Alpha multiplier for disabled buttons, on a scale where 1 is opaque and 0 is invisible.
        return 0.3f;
    }


    /*
    Icons
     */

    public static Integer iconForEvent(ContainerEvent event) {
        // Compares exact runtime classes, so a subclass of one of the four event types gets null,
        // as does any other event. The boxed Integer return type is what allows that null.
        return event.getClass() == ContainerEventDoctor.class
                    ? Integer.valueOf(R.drawable.icon_dot_small_orange)
                    : event.getClass() == ContainerEventGeneral.class
                        ? Integer.valueOf(R.drawable.icon_dot_small_black)
                        : event.getClass() == ContainerEventPrescription.class
                            ? Integer.valueOf(R.drawable.icon_dot_small_grey)
                            : event.getClass() == ContainerEventInjection.class
                                ? Integer.valueOf(R.drawable.icon_dot_small_green)
                                : null;
    }


    public static int catchZoneIncreaserHorizontal() {
        return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.catchZoneIncreaserHorizontal);
    }
}
