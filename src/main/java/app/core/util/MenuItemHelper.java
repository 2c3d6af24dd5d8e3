/*
 * Tints a menu item's icon; mutate() keeps other uses of that drawable untinted.
 */
package app.core.util;

import android.content.Context;
import android.view.MenuItem;

public class MenuItemHelper {
	public static void tintIcon(Context context, MenuItem item, int colorRes) {
		item.getIcon().mutate().setTint(context.getResources().getColor(colorRes));
	}
}
