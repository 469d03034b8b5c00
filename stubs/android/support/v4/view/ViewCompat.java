// Stand-in for the support library's ViewCompat (com.android.support:support-compat), which the
// animations library (com.daimajia.androidanimations 2.3) calls to reset a view before each
// animation; the app itself uses androidx, so here each call sets the platform View's property.
package android.support.v4.view;

import android.view.View;

/** The View property setters the animations library calls. */
public class ViewCompat {

    public static void setAlpha(View view, float value) { view.setAlpha(value); }

    public static void setScaleX(View view, float value) { view.setScaleX(value); }

    public static void setScaleY(View view, float value) { view.setScaleY(value); }

    public static void setTranslationX(View view, float value) { view.setTranslationX(value); }

    public static void setTranslationY(View view, float value) { view.setTranslationY(value); }

    public static void setRotation(View view, float value) { view.setRotation(value); }

    public static void setRotationX(View view, float value) { view.setRotationX(value); }

    public static void setRotationY(View view, float value) { view.setRotationY(value); }

    public static void setPivotX(View view, float value) { view.setPivotX(value); }

    public static void setPivotY(View view, float value) { view.setPivotY(value); }
}
