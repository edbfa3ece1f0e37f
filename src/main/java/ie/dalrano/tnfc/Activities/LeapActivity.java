/*
 * Runs the main screen of an NFC card-reading app: handleNfcIntent resets application state for
 * each scan, and the READ_FINISHED local broadcast then builds navigation, shows the scan fragment
 * as root, posts read messages as snackbars and raises email, card-error and expiry notices.
 * Bottom bar taps and drawer items swap fragments through DialogUtils. The four main drawer items
 * only select a bottom bar item, so the tab listener does the work. Capping and tickets tabs poll
 * on background threads when their data is empty, using static flags that each new scan resets. A
 * pause of 120 seconds or more away from the scan screen reloads the session.
 */
package ie.dalrano.tnfc.Activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import ie.dalrano.tnfc.LeapApplication;

import app.logging.Logger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.StringResources;

import app.fragments.AddCreditFragment;
import app.fragments.AddTicketsTabFragment;
import app.fragments.BaseScreenFragment;
import app.fragments.CappingListFragment;
import app.fragments.CardInformationFragment;
import app.fragments.CardScanFragment;
import app.fragments.CenterTextFragment;
import app.fragments.LoadingFragment;
import app.fragments.ShowBottomBarFragment;
import app.fragments.TicketsFragment;
import app.fragments.TransactionsFragment;
import app.fragments.YesNoDialogFragment;

import cardflow.CardErrorCheck;
import app.cardflow.DialogUtils;
import cardflow.EmailRegistrar;
import app.cardflow.FeedbackReport;
import app.cardflow.SnackbarHelper;
import app.cardflow.ToolbarDrawerToggle;

import app.card.model.CardInfo;
import app.card.model.NfcNetworkCheck;

import java.util.List;

public class LeapActivity extends BaseNfcActivity implements NavigationView.OnNavigationItemSelectedListener {
    private LeapApplication application;
    public EmailRegistrar emailHelper;
    private DrawerLayout drawerLayout;
    private ToolbarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    /**
     * Id of the last bottom bar item chosen; set before any tab branch runs, so the polling
     * threads can tell whether the user is still on their tab when they finish.
     */
    public int selectedTabId;

    /**
     * Set true after any drawer item is handled and false after a bottom bar tab is handled;
     * static, so shared by every instance of the activity.
     */
    public static boolean drawerSelected;
    /**
     * True once checkTicketsAvailable has finished for the current card; handleNfcIntent clears
     * it, so the next tickets tap polls again for the new card.
     */
    public static boolean ticketsChecked;
    /**
     * True once checkCappingInfo has finished for the current card; cleared by handleNfcIntent
     * like ticketsChecked.
     */
    public static boolean cappingChecked;
    /**
     * Passed to CappingListFragment.newInstance; true after onCreate or a scan, and false once the
     * list has been shown.
     */
    public static boolean cappingFirstShow;
    /**
     * Milliseconds each polling thread sleeps between checks; with two retries, a poll waits at
     * most about 2000 ms before deciding.
     */
    private final int maxRetryDelay = 1000;
    /**
     * Wall-clock milliseconds recorded by onPause only while the scan fragment is hidden; null
     * means onResume has no timeout to check.
     */
    public Long pausedAt;

    /**
     * Switches the toolbar between back and drawer modes: true locks the drawer closed, animates
     * the icon toward the arrow and routes taps to onBackPressed; false unlocks it and routes taps
     * to opening the drawer.
     */
    private void setBackNavigation(boolean enabled) {
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setHomeActionContentDescription(StringResources.accessibility_back_button);
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Drives applySlide from 0 to 1 over 500 ms with deceleration, morphing the toggle
            // icon rather than swapping it at once.
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float slideOffset = (Float) valueAnimator.getAnimatedValue();
                    drawerToggle.applySlide(drawerLayout, slideOffset);
                }
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(500);
            anim.start();
            // Replaces the drawer-opening tap so the navigation icon now acts as back.
            toolbar.setNavigationOnClickListener(backClickListener);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setHomeActionContentDescription(StringResources.navigation_drawer_open);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // The indicator and the reverse animation come back only when the indicator is off.
            if (!drawerToggle.isDrawerIndicatorEnabled()) {
                drawerToggle.setDrawerIndicatorEnabled(true);
                ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float slideOffset = (Float) valueAnimator.getAnimatedValue();
                        drawerToggle.applySlide(drawerLayout, slideOffset);
                    }
                });
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(500);
                anim.start();
            }
            // Restores drawer opening on navigation icon taps, undoing the back listener.
            toolbar.setNavigationOnClickListener(drawerOpenListener);
        }
    }

    /**
     * Opens the privacy statement URL held by the application in a viewer via ACTION_VIEW; with a
     * null URL nothing happens.
     */
    private void openPrivacyStatement() {
        Intent lIntent = new Intent(Intent.ACTION_VIEW);
        String url = application.privacyStatement;
        if (url != null) {
            lIntent.setData(Uri.parse(url));
            startActivity(lIntent);
        }
    }

    /**
     * Same as openPrivacyStatement, for the terms and conditions URL.
     */
    private void openTermsAndConditions() {
        Intent lIntent = new Intent(Intent.ACTION_VIEW);
        String url = application.termsAndConditions;
        if (url != null) {
            lIntent.setData(Uri.parse(url));
            startActivity(lIntent);
        }
    }

    /**
     * Shows an expiry dialog once per card when days left are at or under the major warning
     * threshold and the card is not yet expired; returns at once without card data.
     */
    private void showExpiryWarning() {
        CardInfo cardData = application.cardData.getValue();
        if (cardData == null) { return; }
        if (cardData.cardExpiryDays <= cardData.cardExpiryMajorWarning && cardData.cardExpired == false) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The key includes the card number, so each card gets its own one-time warning.
            String key = "MAJOR_EXPIRE_WARNING" + cardData.purseDetails.getCardNumber();
            if (sharedPref.getBoolean(key, false) == false) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // Example: 5 days with a threshold of 7 gives the plural text around "5", 1 day
                // the singular text, and 0 or fewer the today text.
                if (cardData.cardExpiryDays > 1) {
                    dialogBuilder.setMessage(getString(StringResources.expired_soon_a) + " " +  cardData.cardExpiryDays + " " + getString(StringResources.expired_soon_b_days));
                } else if (cardData.cardExpiryDays == 1){
                    dialogBuilder.setMessage(getString(StringResources.expired_soon_a) + " " +  cardData.cardExpiryDays + " " + getString(StringResources.expired_soon_b_day));
                } else {
                    dialogBuilder.setMessage(getString(StringResources.expired_soon_ab_today));
                }
                dialogBuilder.setPositiveButton(getResources().getString(StringResources.card_expiry_soon_confirm), null);
                alertDialog = dialogBuilder.show();
                // Written right after showing, so the warning never repeats for this card even if
                // the dialog is dismissed; commit writes synchronously.
                sharedPref.edit().putBoolean(key, true).commit();
            }
        }
    }

    /**
     * Shows a dialog with the default checker's message whenever it reports an error for the
     * current card; unlike the expiry warning, no flag is stored, so it repeats on every read.
     */
    private void showCardError() {
        CardInfo cardData = application.cardData.getValue();
        if (cardData == null) { return; }
        CardErrorCheck.Checker checker = CardErrorCheck.DEFAULT;
        if (checker.hasError(cardData)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(checker.errorMessage(cardData));
            dialogBuilder.setTitle(StringResources.card_error_title);
            dialogBuilder.setPositiveButton("OK", null);
            alertDialog = dialogBuilder.show();
        }
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    public View.OnClickListener drawerOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    };

    /**
     * Syncs the drawer toggle, hooks the drawer listener, shows transactions as the core screen,
     * shows the scan fragment as root and installs the bottom bar listener. Runs after each
     * READ_FINISHED and from onResumeFragments, so the listener is replaced each time.
     */
    private void setupNavigation() {
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(IdResources.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Set transactions as default bottom bar tab
        ShowBottomBarFragment newFragment = TransactionsFragment.newInstance();
        DialogUtils.showCore(newFragment, this);

        DialogUtils.showRoot(sessionHolder, this);

        BottomNavigationView bottomBar = (BottomNavigationView) findViewById(IdResources.bottomBar);
        if (bottomBar != null) {
            bottomBar.setSelectedItemId(IdResources.tab_trans);
            // Picks the fragment for the chosen tab, fires a tag and push event, and returns true
            // so the item shows as selected.
            bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                int id = menuItem.getItemId();
                ShowBottomBarFragment newFragment = null;
                selectedTabId = id;
                    if (id == IdResources.tab_topup) {
                        sendTag(getString(StringResources.select_add_credit));
                        pushConnector.hitEvent("top-up_event");
                        newFragment = AddCreditFragment.newInstance();
                    } else if (id == IdResources.tab_trans) {
                        sendTag(getString(StringResources.select_transactions));
                        pushConnector.hitEvent("transaction_event");
                        newFragment = TransactionsFragment.newInstance();
                    } else if (id == IdResources.tab_capping) {
                        // Capping has three cases: empty and not yet checked shows a loading
                        // screen and starts polling; empty and already checked shows the no-info
                        // text; non-empty shows the list and clears cappingFirstShow.
                        List<?> periods = application.cappingInfo.getLiveData().getValue();
                        if (periods.isEmpty()) {
                            if (cappingChecked) {
                                newFragment = CenterTextFragment.newInstance(getResources().getString(StringResources.no_capping_info_at_this_time), getString(StringResources.capping_information));
                            } else {
                                sendTag(getString(StringResources.select_capping_tab));
                                pushConnector.hitEvent("capping_event");
                                DialogUtils.showCore(LoadingFragment.newInstance(getString(StringResources.capping_information)), LeapActivity.this);
                                checkCappingInfo();
                                // Returns early, skipping the shared tail below; the polling
                                // thread later replaces the loading screen.
                                return true;}
                        } else {
                            sendTag(getString(StringResources.select_capping_tab));
                            pushConnector.hitEvent("capping_event");
                            newFragment = CappingListFragment.newInstance(cappingFirstShow);
                            cappingFirstShow = false;
                        }
                    } else if (id == IdResources.tab_tickets)  {
                        // A blocked or expired card shows the unavailable text before the ticket
                        // list is looked at.
                        if (!isTicketsAvailable()) {
                            newFragment = CenterTextFragment.newInstance(getResources().getString(StringResources.no_tickets_available_expired_or_blocked), getString(StringResources.add_tickets_title));
                        }  else if (application.availableTickets.isEmpty()) {
                            if (ticketsChecked) {
                                newFragment = CenterTextFragment.newInstance(getResources().getString(StringResources.no_tickets_available_at_this_time), getString(StringResources.add_tickets_title));
                            } else {
                                pushConnector.hitEvent("tickets_event");
                                sendTag(getString(StringResources.select_add_tickets));
                                DialogUtils.showCore(LoadingFragment.newInstance(getString(StringResources.add_tickets_title)), LeapActivity.this);
                                checkTicketsAvailable();
                                // Same early return as the capping case; checkTicketsAvailable
                                // finishes the screen.
                                return true;
                            }
                        } else {
                            pushConnector.hitEvent("tickets_event");
                            sendTag(getString(StringResources.select_add_tickets));
                            newFragment = AddTicketsTabFragment.newInstance();
                        }
                    }
                    // The shared tail runs for every tab that did not return early, showing the
                    // chosen fragment and refreshing the accessibility descriptions of three
                    // drawer items.
                    drawerSelected = false;
                    if (newFragment != null)
                        DialogUtils.showCore(newFragment, LeapActivity.this);
                    Menu menuNav;
                    menuNav = navigationView.getMenu();
                    MenuItemCompat.setContentDescription(
                            menuNav.findItem(IdResources.customer_care),
                            getResources().getString(StringResources.accessibility_customer_care)
                    );

                    MenuItemCompat.setContentDescription(
                            menuNav.findItem(IdResources.t_and_c),
                            getResources().getString(StringResources.accessibility_t_and_c)
                    );

                    MenuItemCompat.setContentDescription(
                            menuNav.findItem(IdResources.privacy_statement),
                            getResources().getString(StringResources.accessibility_privacy_statement)
                    );
                    return true;
                }
            });
        }

    }

    /**
     * Polls on a new thread until capping info is no longer pending, checking up to twice with a
     * 1000 ms sleep after each pending check. Example: data pending for 1.5 s is pending at 0 s
     * and 1 s, the loop ends at 2 s, and the final check finds it ready. Sets cappingChecked
     * whatever the result, so later taps with an empty list show text instead of polling again.
     */
    public void checkCappingInfo() {
        Runnable capRunnable = new Runnable() {
            @Override
            public void run() {
                int retry = 0;
                int delay = maxRetryDelay;
                while (retry < 2) {
                    if (!application.cappingInfo.isPending())
                        break;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        DialogUtils.showNested(CenterTextFragment.newInstance(getResources().getString(StringResources.no_capping_info_at_this_time),
                                getString(StringResources.capping_information)), LeapActivity.this);
                    }
                    retry ++;
                }
                // The result is shown only if the capping tab is still selected, so a user who
                // moved on is not pulled back.
                if (selectedTabId == IdResources.tab_capping) {
                    if (!application.cappingInfo.isPending()) {
                        DialogUtils.showNested(CappingListFragment.newInstance(cappingFirstShow), LeapActivity.this);
                        cappingFirstShow = false;
                    } else
                        DialogUtils.showNested(CenterTextFragment.newInstance(getResources().getString(StringResources.no_capping_info_at_this_time),
                            getString(StringResources.capping_information)), LeapActivity.this);
                }
                cappingChecked = true;
            }
        };
        new Thread(capRunnable).start();
    }

    /**
     * Same polling shape as checkCappingInfo, but waits for the available tickets list to become
     * non-empty and sets ticketsChecked at the end.
     */
    public void checkTicketsAvailable() {
        Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                int retry = 0;
                int delay = maxRetryDelay;
                while (retry < 2) {
                    if (!application.availableTickets.isEmpty())
                        break;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        DialogUtils.showNested(CenterTextFragment.newInstance(getResources().getString(StringResources.no_tickets_available_at_this_time),
                                getString(StringResources.add_tickets_title)), LeapActivity.this);
                    }
                    retry ++;
                }
                // As with capping, the result replaces the screen only while the tickets tab is
                // still selected.
                if (selectedTabId == IdResources.tab_tickets) {
                    if (!application.availableTickets.isEmpty()) {
                        DialogUtils.showNested(AddTicketsTabFragment.newInstance(), LeapActivity.this);
                    } else
                        DialogUtils.showNested(CenterTextFragment.newInstance(getResources().getString(StringResources.no_tickets_available_at_this_time),
                            getString(StringResources.add_tickets_title)), LeapActivity.this);
                }
                ticketsChecked = true;
            }
        };
        new Thread(tickRunnable).start();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        Logger.tag("RESUME").log("onResumeFragments()");
        CardInfo cardData = application.cardData.getValue();

        if ( cardData.finalizeRecords()) {
            if (sessionHolder.isVisible()) {
                setupNavigation();
            }
            DialogUtils.showRoot(sessionHolder, this);
        }
        
    }

    /**
     * Recomputed on each resume that follows a timed pause.
     */
    public boolean sessionExpired;
    @Override
    public void onResume() {
        super.onResume();
        NfcNetworkCheck.checkNetworkAndNfc(this);

        // Session timeout
        if (pausedAt != null) {
            Logger.tag("RESUME").log(Long.toString((System.currentTimeMillis() - pausedAt) / 1000));
            sessionExpired = false;
            // Integer seconds: 150000 ms away gives 150, so the session reloads; 119999 ms gives
            // 119, so it does not.
            if ((System.currentTimeMillis() - pausedAt) / 1000 >= 120)  {
                sessionExpired = true;
            }
            // Cleared so a single pause is counted only once.
            pausedAt = null;
            if (sessionExpired) {
                reloadAfterLongPause();
            }
        }
    }

    @Override
    public void onPause(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readFinishedReceiver);
        if (!sessionHolder.isVisible()) {
            pausedAt = System.currentTimeMillis();
        }

        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        BaseScreenFragment newFragment = null;

        BottomNavigationView bottomNav = (BottomNavigationView) findViewById(IdResources.bottomBar);

        if (id == IdResources.dashboard) {
            sendTag(getString(StringResources.select_transactions));
            bottomNav.setSelectedItemId(IdResources.tab_trans);
        } else if (id == IdResources.add_travel_credit) {
            bottomNav.setSelectedItemId(IdResources.tab_topup);
        } else if (id == IdResources.add_ticket) {
            bottomNav.setSelectedItemId(IdResources.tab_tickets);
        } else if (id == IdResources.menu_capping) {
            bottomNav.setSelectedItemId(IdResources.tab_capping);
        } else if (id == IdResources.ticket_info) {
            sendTag(getString(StringResources.nav_drawer_view_ticket_info));
            newFragment = TicketsFragment.newInstance();
        } else if (id == IdResources.card_info) {
            sendTag(getString(StringResources.nav_drawer_view_card_information));
            newFragment = CardInformationFragment.newInstance();
        } else if (id == IdResources.email_registration) {
            sendTag(getString(StringResources.nav_drawer_receipt_email));
            CardInfo cardData = application.cardData.getValue();
            emailHelper.registerEmail(cardData.registeredEmail);
        } else if (id == IdResources.customer_care) {
            sendTag(getString(StringResources.navdraw_customer_care));
            showCustomerCareOptions();
        } else if (id == IdResources.t_and_c) {
            sendTag(getString(StringResources.nav_drawer_t_and_c));
            openTermsAndConditions();
        } else if (id == IdResources.privacy_statement) {
            sendTag(getString(StringResources.navdraw_privacy_statement_tag));
            openPrivacyStatement();
        }
        // Set after the item is handled, so drawerSelected is true once any drawer item has been
        // handled.
        drawerSelected = true;
        if (newFragment != null) {
            // Fragments declare their own screen type, which chooses between the core and nested
            // display paths.
            if (newFragment.getScreenType() == BaseScreenFragment.ScreenType.CORE) {
                DialogUtils.showCore(newFragment, this);
            } else if (newFragment.getScreenType() == BaseScreenFragment.ScreenType.NESTED) {
                DialogUtils.showNested(newFragment, this);
            }
            Window window = getWindow();
            View view = window.getDecorView();
            // Tells accessibility services the window content changed, so the new screen is
            // announced.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fills the shared mail intent's body with a feedback report that includes device information
     * and opens a chooser.
     */
    private void sendQueryWithDeviceInfo(Intent sendIntent, DialogInterface dialog, int id) {
        sendIntent.putExtra(Intent.EXTRA_TEXT, FeedbackReport.Companion.buildEmailBody(this, true));
        startActivity(Intent.createChooser(sendIntent, getString(StringResources.navvar_customer_care_activity_chooser_title)));
    }

    /**
     * Same as sendQueryWithDeviceInfo, but the report leaves out device information.
     */
    private void sendQueryWithoutDeviceInfo(Intent sendIntent, DialogInterface dialog, int id) {
        sendIntent.putExtra(Intent.EXTRA_TEXT, FeedbackReport.Companion.buildEmailBody(this, false));
        startActivity(Intent.createChooser(sendIntent, getString(StringResources.navvar_customer_care_activity_chooser_title)));
    }

    /**
     * Builds one mailto intent with recipient and subject, then asks in a yes/no dialog whether to
     * include device details; each answer writes EXTRA_TEXT on that same intent before launching
     * it.
     */
    private void showCustomerCareOptions() {
        // Setup input email parameters
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // A mailto data URI with ACTION_SENDTO limits the chooser to email apps.
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"customer.care@cardservice.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "NFC Mobile App Query");
        YesNoDialogFragment.Companion.show(this, YesNoDialogFragment.DialogType.YesNo, getString(StringResources.navdraw_customer_care),
            getString(StringResources.navbar_customer_care_message),
            (dialog, id) -> sendQueryWithDeviceInfo(sendIntent, dialog, id),
            (dialog, id) ->  sendQueryWithoutDeviceInfo(sendIntent, dialog, id)
        );
    }

    /**
     * Hides the notification card with INVISIBLE, which keeps its layout space; onBackPressed uses
     * GONE instead.
     */
    public void actionNotification(View view) {
        View notification = findViewById(IdResources.notification);
        notification.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the register-email notice once per install, not per card, when the current card has no
     * registered email; the flag is written as soon as it is shown.
     */
    public void showNotificationIfNoEmail() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean shown = sharedPref.getBoolean("NOTIFY_REGISTER_EMAIL", false);
        CardInfo cardData = application.cardData.getValue();
        if (shown == false && cardData.registeredEmail == null) {
            CardView notificationBox = (CardView) findViewById(IdResources.notification);
            notificationBox.setVisibility(View.VISIBLE);
            sharedPref.edit().putBoolean("NOTIFY_REGISTER_EMAIL", true).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LeapApplication) getApplicationContext();

        setContentView(LayoutResources.activity_leap);

        toolbar = findViewById(IdResources.toolbar);
        // setKeyboardNavigationCluster exists only from API 26, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toolbar.setKeyboardNavigationCluster(false);
        }
        toolbar.setTouchscreenBlocksFocus(false);
        drawerLayout = findViewById(IdResources.drawer_layout);
        drawerToggle = new ToolbarDrawerToggle(this, drawerLayout, toolbar, StringResources.navigation_drawer_open,
                StringResources.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        setSupportActionBar(toolbar);

        // Pans the window, rather than resizing it, when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        sessionHolder = CardScanFragment.newInstance();
        emailHelper = new EmailRegistrar(this);
        cappingFirstShow = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("READ_FINISHED");
        LocalBroadcastManager.getInstance(this).registerReceiver(readFinishedReceiver, filter);
    }

    @Override
    protected boolean handleNfcIntent(Intent intent) {
        ((LeapApplication) getApplication()).reset();

        // If the tab listener is already installed, this selection also runs its transactions
        // branch.
        NavigationBarView bottomNav = (BottomNavigationView) findViewById(IdResources.bottomBar);
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(IdResources.tab_trans);
        }

        // the next statement ensures the nav drawer is closed when the home screen is updated
        drawerLayout.closeDrawer(GravityCompat.START);

        // Cleared so the capping and tickets tabs poll again for the new card's data.
        cappingChecked = false;
        ticketsChecked = false;
        cappingFirstShow = true;
        NfcNetworkCheck.checkNetworkAndNfc(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("READ_FINISHED");
        // Registered again here because onPause unregisters the receiver, and it has to be
        // listening before the read started by the base handler reports READ_FINISHED. It is
        // unregistered first: on the first resume the one from onCreate is still registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readFinishedReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(readFinishedReceiver, filter);
        return super.handleNfcIntent(intent);
    }

    /**
     * Runs when a card read finishes: announces success, rebuilds navigation, shows the scan
     * fragment as root, then shows each application message as a snackbar.
     */
    private BroadcastReceiver readFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            drawerLayout.announceForAccessibility(context.getResources().getString(StringResources.accessibility_card_scan_successful));
            setupNavigation();
            DialogUtils.showRoot(sessionHolder, LeapActivity.this);
            List<String> messages = application.messages;
            for (String message:messages) {
                // A top-up message also sends the collect-credit tag; it is still shown as a
                // snackbar like any other message.
                if (message.contains(getString(StringResources.leap_card_was_topped_up)))
                    sendTag(getString(StringResources.collect_credit_successful));
                if (drawerLayout != null) {
                    SnackbarHelper.show(message, (ViewGroup) findViewById(IdResources.snackbar_placeholder));
                }
            }
            pushConnector.hitEvent("transaction_event");
            // Order of notices: the email notice, the card error dialog and then the expiry
            // dialog; when both dialogs show, alertDialog ends up holding the expiry one.
            showNotificationIfNoEmail();
            showCardError();
            showExpiryWarning();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(readFinishedReceiver);
    }

    /**
     * Tickets are offered only when the current card is neither blocked nor expired.
     */
    public boolean isTicketsAvailable() {
        CardInfo cardData = application.cardData.getValue();
        return !cardData.cardBlocked && !cardData.cardExpired;
    }

    @Override
    public void onBackPressed() {
        View notification = (CardView) findViewById(IdResources.notification);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (notification != null && notification.getVisibility() == View.VISIBLE) {
            notification.setVisibility(View.GONE);
        } else {
            // Hides the soft keyboard before navigating, so it does not linger over the next
            // screen.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // With 2+ back stack entries one is popped; otherwise the task goes to the background
            // without finishing the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                moveTaskToBack(true);
            }
        }
    }

    /**
     * Returns to a fresh scan screen, resets the application state and asks the client to refresh,
     * so stale card data is not shown after a long absence.
     */
    public void reloadAfterLongPause() {
        DialogUtils.showFresh(sessionHolder, this, true);
        LeapApplication app = (LeapApplication) getApplication();
        app.reset();
        app.leapClient.refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the back arrow through setBackNavigation(true).
     */
    public void showBackButton() {
        setBackNavigation(true);
    }

    /**
     * Restores the drawer icon through setBackNavigation(false).
     */
    public void showHamburgerButton() {
        setBackNavigation(false);
    }

}
