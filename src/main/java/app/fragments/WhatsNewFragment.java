/*
 * Pages through a list of "what's new" pages in a ViewPager, with a row of dots marking the
 * current page and skip, next and finish buttons. The page list arrives serialized in the
 * arguments, is read in onCreate, and feeds both the adapter and the dot count. On the last page
 * skip and next are hidden and the finish button is shown; on every other page the reverse holds.
 * Skip and finish both call finishOnboarding, which refreshes an NFC activity's session and stores
 * the installed version code in the default shared preferences under LAST_APP_VERSION.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import timber.log.Timber;

import app.pass.ui.PassPagerAdapter;
import app.card.model.WhatsNewList;
import ie.dalrano.tnfc.Activities.BaseNfcActivity;
import app.resources.DrawableResources;
import app.resources.IdResources;
import app.resources.LayoutResources;

public class WhatsNewFragment extends Fragment {

    /**
     * Read from the arguments in onCreate. onCreateView, the page listener and updateDots all use
     * its page count.
     */
    private WhatsNewList pages;
    private ImageButton nextButton;
    private ViewPager pager;
    private LinearLayout dotsLayout;
    private Button skipButton;
    private Button whatsNewButton;

    private PagerAdapter createAdapter() {
        // The child fragment manager is used because the page fragments live inside this fragment.
        return new PassPagerAdapter(getChildFragmentManager(), pages.getPages());
    }

    public static WhatsNewFragment newInstance(WhatsNewList pages) {
        WhatsNewFragment fragment = new WhatsNewFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", pages);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the dots from scratch on each call: it clears the layout, then adds one ImageView
     * per page, a filled circle at position and an outline everywhere else.
     */
    private void updateDots(int position) {
        dotsLayout.removeAllViews();

        float density = getContext().getResources().getDisplayMetrics().density;
        Timber.tag("density").d(Float.toString(density));

        // Dot size in pixels depends on screen density: above 3 gives 40 and 2 to 3 gives 30.
        // Otherwise it is 25 when the screen is taller than 800 pixels, else 18. For example,
        // density 2.625 gives 30, and density 1.5 on a 1280-pixel-tall screen gives 25.
        int pointHeight = 18;

        if (density > 3) {
            // above xxhdpi
            pointHeight = 40;
        } else if (density <= 3 && density >= 2) {
            // xhdpi to xxhdpi
            pointHeight = 30;
        } else if (800 < getResources().getDisplayMetrics().heightPixels) {
            // lower density on a tall screen
            pointHeight = 25;
        }

        for (int i = 0; i < pages.getPages().size(); i++) {

            // Setup dot image
            ImageView dot = new ImageView(getActivity());
            if (i == position) {
                dot.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableResources.circle));
            } else {
                dot.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableResources.circle_outline));
            }

            // Setup layout
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointHeight, pointHeight);
            // The margins are raw pixels, 10 on each side, and are not scaled by density like the
            // size is.
            layoutParams.setMargins(10, 10, 10, 10);
            dot.setLayoutParams(layoutParams);

            dotsLayout.addView(dot);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pages = (WhatsNewList) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutResources.fragment_whats_new, container, false);

        dotsLayout = (LinearLayout) view.findViewById(IdResources.bitmapBox);

        // Setup pager and adapter
        pager = (ViewPager) view.findViewById(IdResources.pager);
        pager.setAdapter(createAdapter());
        // The listener reads the three button fields, which are assigned further down in this
        // method.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {

                // The last index is the size minus one, so with 4 pages, position 3 shows only the
                // finish button.
                if (position == pages.getPages().size() - 1) {
                    skipButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    whatsNewButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    whatsNewButton.setVisibility(View.INVISIBLE);
                }

                updateDots(position);
            }
        });

        whatsNewButton = (Button) view.findViewById(IdResources.whats_new_button);
        whatsNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });

        skipButton = (Button) view.findViewById(IdResources.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });

        // Next pager button
        nextButton = (ImageButton) view.findViewById(IdResources.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page forward. The button is hidden on the last page, so this stays
                // within the page count.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        // With several pages show skip and next, with a single page show the finish button
        // Otherwise, finish immediately
        if (pages.getPages().size() > 1) {
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            whatsNewButton.setVisibility(View.INVISIBLE);
        } else if (pages.getPages().size() == 1) {
            skipButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            whatsNewButton.setVisibility(View.VISIBLE);
        } else {
            // With no pages at all, finishOnboarding runs while the view is still being created,
            // and the view is still returned.
            finishOnboarding();
        }

        // Setup dots
        updateDots(0);

        return view;
    }

    /**
     * Any BaseNfcActivity refreshes its session. This method stores the version but does not close
     * the fragment.
     */
    public void finishOnboarding() {
        // If this is an NFC Activity then refresh session
        if (getActivity() instanceof BaseNfcActivity) {
            ((BaseNfcActivity) getActivity()).refreshSession();
        }

        // The version code comes from this app's own package info. commit() writes synchronously,
        // so the value is stored before the method returns.
        try {
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            mSharedPreferences.edit().putInt("LAST_APP_VERSION", versionCode).commit();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
