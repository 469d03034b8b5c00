// Stand-in for the BadgeView library (q.rorbin.badgeview): the badge a QBadgeView draws on its
// target view.
package q.rorbin.badgeview;

import android.view.View;

/**
 * A number badge bound to a target view. The setters return the badge, so calls can be chained.
 */
public interface Badge {

    /** Draws this badge over the target view. */
    Badge bindTarget(View target);

    /** The corner of the target the badge sits in, as Gravity flags (e.g. END | TOP). */
    Badge setBadgeGravity(int gravity);

    /** Moves the badge in from its corner by x and y, in dp when isDpValue, else in pixels. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    /** The number shown; 0 hides the badge. */
    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();
}
