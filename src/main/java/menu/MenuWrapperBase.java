/*
 * Wraps menu items and gives each SupportMenuItem one cached MenuItemWrapperICS, so repeated
 * lookups return the same wrapper; other items and submenus are returned unchanged. The caches are
 * created lazily, and the remove methods drop entries whose wrapped item no longer belongs.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

abstract class MenuWrapperBase {
    final Context context;
    private SimpleArrayMap menuItemCache;
    private SimpleArrayMap subMenuCache;

    MenuWrapperBase(Context context) {
        this.context = context;
    }

    final MenuItem getMenuItemWrapper(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // The cache is created on the first SupportMenuItem, so every other method must allow
            // it to be null.
            if (this.menuItemCache == null) {
                this.menuItemCache = new SimpleArrayMap();
            }
            MenuItem menuItem2 = (MenuItem) this.menuItemCache.get(menuItem);
            if (menuItem2 == null) {
                menuItem2 = new MenuItemWrapperICS(this.context, supportMenuItem);
                // Keys are always SupportMenuItem instances, which is why the remove methods can
                // cast keyAt results.
                this.menuItemCache.put(supportMenuItem, menuItem2);
            }
            return menuItem2;
        }
        return menuItem;
    }

    final SubMenu getSubMenuWrapper(SubMenu subMenu) {
        return subMenu;
    }

    final void clearCaches() {
        SimpleArrayMap menuItems = this.menuItemCache;
        if (menuItems != null) {
            menuItems.clear();
        }
        SimpleArrayMap subMenus = this.subMenuCache;
        if (subMenus != null) {
            subMenus.clear();
        }
    }

    final void removeItemsByGroup(int groupId) {
        if (this.menuItemCache != null) {
            int i = 0;
            while (i < this.menuItemCache.size()) {
                if (((SupportMenuItem) this.menuItemCache.keyAt(i)).getGroupId() == groupId) {
                    this.menuItemCache.removeAt(i);
                    // removeAt shifts the later entries down one slot, so stepping back makes the
                    // next pass check the same index again.
                    i--;
                }
                i++;
            }
        }
    }

    final void removeItemById(int itemId) {
        if (this.menuItemCache != null) {
            int i = 0;
            while (i < this.menuItemCache.size()) {
                if (((SupportMenuItem) this.menuItemCache.keyAt(i)).getItemId() == itemId) {
                    this.menuItemCache.removeAt(i);
                    // Stops at the first match, so only one cached entry with this id is removed.
                    return;
                }
                i++;
            }
        }
    }
}
