package app.cardflow;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

//this class is to get rid of the animation on the navigation drawer

public class ToolbarDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {
    public ToolbarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                               Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override public void onDrawerOpened(View view) {
        super.onDrawerSlide(view, 0);
    }

    /**
     * slideOffset is ignored and 0 is always forwarded; onDrawerOpened does the same.
     */
    @Override public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, 0);
    }

    /**
     * This is the only path that forwards the caller's offset to super.onDrawerSlide unchanged.
     */
    public void applySlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
    }
}
