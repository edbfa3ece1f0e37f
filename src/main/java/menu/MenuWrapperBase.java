package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.g_2;
import view.SupportMenuItem;

abstract class MenuWrapperBase {
    final Context context;
    private g_2 menuItemCache;
    private g_2 subMenuCache;

    MenuWrapperBase(Context context) {
        this.context = context;
    }

    /**
     * Only SupportMenuItem instances are wrapped, and other items are returned as they are.
     * Repeated calls return the same cached wrapper.
     */
    final MenuItem getMenuItemWrapper(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // The cache is created on first use.
            if (this.menuItemCache == null) {
                this.menuItemCache = new g_2();
            }
            MenuItem menuItem2 = (MenuItem) this.menuItemCache.get(menuItem);
            if (menuItem2 == null) {
                menuItem2 = new MenuItemWrapper(this.context, supportMenuItem);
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
        g_2 menuItems = this.menuItemCache;
        // Either cache may still be null if it was never created.
        if (menuItems != null) {
            menuItems.clear();
        }
        g_2 subMenus = this.subMenuCache;
        if (subMenus != null) {
            subMenus.clear();
        }
    }

    final void removeItemsByGroup(int groupId) {
        if (this.menuItemCache != null) {
            int i = 0;
            while (i < this.menuItemCache.size()) {
                if (((SupportMenuItem) this.menuItemCache.l(i)).getGroupId() == groupId) {
                    this.menuItemCache.n(i);
                    // Cancels the increment so the same index is checked again after a match.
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
                if (((SupportMenuItem) this.menuItemCache.l(i)).getItemId() == itemId) {
                    this.menuItemCache.n(i);
                    // Stops at the first matching id.
                    return;
                }
                i++;
            }
        }
    }
}
