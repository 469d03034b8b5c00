// Stand-in for the Toasty library (es.dmoral.toasty): builds a short Toast for each kind of message,
// coloured for its kind; the caller shows it.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds toasts for success, error, warning, info and plain messages. Each call returns a short
 * Toast whose text is the message; the caller calls show().
 */
public final class Toasty {

    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");

    private Toasty() {
    }

    /** A green toast for a finished action. */
    public static Toast success(Context context, CharSequence message) {
        return custom(context, "\u2714 ", message, SUCCESS_COLOR);
    }

    /** A red toast for an error. */
    public static Toast error(Context context, CharSequence message) {
        return custom(context, "\u2716 ", message, ERROR_COLOR);
    }

    /** An orange toast for a warning. */
    public static Toast warning(Context context, CharSequence message) {
        return custom(context, "! ", message, WARNING_COLOR);
    }

    /** A blue toast for a hint. */
    public static Toast info(Context context, CharSequence message) {
        return custom(context, "i ", message, INFO_COLOR);
    }

    /** A dark grey toast with the message only. */
    public static Toast normal(Context context, CharSequence message) {
        return custom(context, "", message, NORMAL_COLOR);
    }

    /**
     * Makes the toast with Toast.makeText, so its text stays readable through the Toast, then puts
     * a rounded coloured view with a mark for the kind in place of the default one.
     */
    private static Toast custom(Context context, String mark, CharSequence message, int color) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setText(mark + (message == null ? "" : message));
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER_VERTICAL);
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        text.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        text.setBackground(background);
        toast.setView(text);
        return toast;
    }
}
