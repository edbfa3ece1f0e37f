package app.cardflow;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

//this class is to get rid of the animation on the navigation drawer

public class ToolbarDrawerToggle extends androidx.appcompat.app.b_2 {
    public ToolbarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                               Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override public void a(View view) {
        super.d(view, 0);
    }

    /**
     * slideOffset is ignored and 0 is always forwarded; a does the same.
     */
    @Override public void d(View drawerView, float slideOffset) {
        super.d(drawerView, 0);
    }

    /**
     * This is the only path that forwards the caller's offset to super.d unchanged.
     */
    public void applySlide(View drawerView, float slideOffset) {
        super.d(drawerView, slideOffset);
    }
}
