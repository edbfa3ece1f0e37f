/*
 * Gives each named element entry a fixed int value through public static fields of an abstract
 * class with no methods, so callers refer to an element by name. Values rise strictly in
 * declaration order from 2131230768 to 2131231354, which makes every value in the class distinct;
 * the blank lines only group fields by their first letter. Several names also appear in other
 * resource classes with different values, so the class qualifier decides which number a reference
 * gets. The fields are static and not final, so one assignment anywhere changes the value for
 * every reader.
 */
package app.resources;

@SuppressWarnings("unused")
public abstract class IdResources {

    public static int action = 2131230768;
    public static int action_button = 2131230777;
    /**
     * action_settings here is 2131230787, while StringResources.action_settings is 2131755065. The
     * two are unrelated fields, so a reference must keep its class qualifier, or a static import
     * from the right class.
     */
    public static int action_settings = 2131230787;

    public static int add_ticket = 2131230792;
    public static int add_tickets_fragment = 2131230793;
    public static int add_travel_credit = 2131230794;
    public static int amount = 2131230801;
    public static int appBar = 2131230804;
    public static int appviews = 2131230805;
    public static int attribute_row_label = 2131230810;
    public static int attribute_row_value = 2131230811;

    /**
     * bal and balance are separate entries, 2131230817 and 2131230818. The shorter name is not an
     * alias for the longer one.
     */
    public static int bal = 2131230817;
    public static int balance = 2131230818;
    public static int balanceDisplay = 2131230819;
    public static int balance_fragment_shadow = 2131230820;
    public static int balance_fragment_shadow_bottom = 2131230821;
    public static int balance_fragment_top_up = 2131230822;
    public static int balance_fragment_tran_hist = 2131230823;
    public static int balance_will_be_text = 2131230824;
    public static int bitmapBox = 2131230832;
    public static int blockedCard = 2131230833;
    public static int blockedPurse = 2131230834;
    public static int bottomBar = 2131230837;
    /**
     * Numbered pairs hold consecutive values with the lower number first: button1 and button2, id1
     * and id2, email_address_1 and email_address_2, and text_input_1 and text_input_2. Only the
     * field names tie the members of a pair together.
     */
    public static int button1 = 2131230839;
    public static int button2 = 2131230840;
    public static int buttonLayout = 2131230841;
    public static int buy_ticket_view = 2131230843;

    public static int capping = 2131230846;
    public static int capping_celebration_header = 2131230847;
    public static int capping_celebration_icon = 2131230848;
    public static int capping_celebration_text = 2131230849;
    /**
     * The daily and weekly capping entries are not adjacent in value. capping_daily is 2131230850
     * and capping_weekly is 2131230857, with other capping entries in between, so neither can be
     * derived from the other.
     */
    public static int capping_daily = 2131230850;
    public static int capping_free_travel_pill_daily = 2131230851;
    public static int capping_free_travel_pill_weekly = 2131230852;
    public static int capping_icon = 2131230853;
    /**
     * This has the same name as DrawableResources.capping_multi_progress, but this field holds
     * 2131230854 and that one holds 2131165289. Passing the wrong class's field gives a value from
     * the wrong range.
     */
    public static int capping_multi_progress = 2131230854;
    public static int capping_operator_name = 2131230855;
    public static int capping_row_contents = 2131230856;
    public static int capping_weekly = 2131230857;
    public static int cardComToolbar = 2131230858;
    public static int cardNumber = 2131230859;
    public static int card_com_textView = 2131230860;
    public static int card_expanded_info = 2131230861;
    public static int card_info = 2131230862;
    public static int celebration_card = 2131230865;
    public static int celebration_card_banner = 2131230866;
    public static int center_text = 2131230869;
    public static int centre = 2131230871;
    public static int changeButton = 2131230874;
    public static int confirmButton = 2131230891;
    public static int container = 2131230893;
    public static int content_fragment = 2131230896;
    public static int currency = 2131230901;
    public static int currentBalDaily = 2131230902;
    public static int currentBalWeekly = 2131230903;
    public static int customer_care = 2131230906;

    public static int daily_total = 2131230908;
    public static int daily_wrapper = 2131230909;
    public static int dashboard = 2131230911;
    public static int date = 2131230913;
    public static int dateToExpire = 2131230914;
    public static int description = 2131230921;
    public static int details_section = 2131230927;
    public static int drawer_layout = 2131230942;
    public static int duration = 2131230944;

    public static int email_address = 2131230950;
    public static int email_address_1 = 2131230951;
    public static int email_address_2 = 2131230952;
    public static int email_registration = 2131230953;
    public static int expand_child_divider = 2131230961;
    public static int expand_divider = 2131230962;
    public static int expiredCard = 2131230964;

    /**
     * LayoutResources has a field of this same name holding 2131427394, while this one holds
     * 2131230978. Code that uses both must qualify each with its class.
     */
    public static int fragment_last_top_up = 2131230978;
    public static int fullscreen = 2131230979;

    public static int group_indicator_icon = 2131230986;

    public static int hidden_top_up_text = 2131230991;

    public static int id1 = 2131231000;
    public static int id2 = 2131231001;
    public static int imageLayout = 2131231006;
    public static int imageProgressOperatorDaily = 2131231007;
    public static int imageView1 = 2131231008;
    public static int image_display_image = 2131231009;
    public static int image_display_text = 2131231010;
    public static int internetProgress = 2131231013;

    public static int last_top_up_amount = 2131231021;
    public static int last_top_up_date = 2131231022;
    public static int last_top_up_type = 2131231023;
    public static int layout_padding = 2131231025;
    public static int leap90 = 2131231026;
    public static int list = 2131231033;
    public static int loading_spinner = 2131231036;
    public static int lottie_scan_animation = 2131231039;

    public static int main_content = 2131231040;
    public static int main_section = 2131231041;
    public static int menu_capping = 2131231063;
    public static int message = 2131231064;

    public static int nav_view = 2131231098;
    public static int newFeatureWebView = 2131231105;
    public static int newStuff = 2131231106;
    public static int next_button = 2131231107;
    public static int notification = 2131231111;

    public static int other_section = 2131231123;
    public static int outer_capsule_layout = 2131231124;

    public static int pager = 2131231128;
    public static int pass_icon = 2131231134;
    public static int pass_name = 2131231135;
    public static int pass_remaining = 2131231136;
    public static int passes_fragment_tran_hist = 2131231137;
    public static int passes_recycler = 2131231138;
    /**
     * The four pin digit fields are ordered by name, so their values run four, one, three, two:
     * pin_digit_four is 2131231145, pin_digit_one is 2131231146 and pin_digit_two is 2131231148.
     * Code that fills or clears the digits in sequence must list the fields in digit order itself
     * and never sort them by value.
     */
    public static int pin_digit_four = 2131231145;
    public static int pin_digit_one = 2131231146;
    public static int pin_digit_three = 2131231147;
    public static int pin_digit_two = 2131231148;
    public static int pin_entry = 2131231149;
    public static int pin_hidden = 2131231150;
    public static int positiveNotification = 2131231152;
    public static int privacy_statement = 2131231154;
    public static int productType = 2131231155;
    public static int progressBar = 2131231156;
    /**
     * progressBar, progressBarDaily and progressBarWeekly are three separate entries, 2131231156
     * to 2131231158. Updating only the plain one leaves the daily and weekly ones untouched.
     */
    public static int progressBarDaily = 2131231157;
    public static int progressBarWeekly = 2131231158;
    public static int progress_bar_container = 2131231159;

    public static int region_name = 2131231165;
    public static int register_email_scroll_view = 2131231166;
    public static int removeButton = 2131231167;
    public static int resendButton = 2131231168;
    public static int row_buy_layout = 2131231178;
    public static int row_layout = 2131231180;

    public static int section_label = 2131231202;
    public static int skip_button = 2131231212;
    public static int snackbar_placeholder = 2131231215;

    public static int t_and_c = 2131231246;
    /**
     * The four tab fields hold the consecutive run 2131231248 to 2131231251, in the name order
     * capping, tickets, topup, trans. Nothing here ties that order to the order of the tabs on
     * screen.
     */
    public static int tab_capping = 2131231248;
    public static int tab_tickets = 2131231249;
    public static int tab_topup = 2131231250;
    public static int tab_trans = 2131231251;
    public static int text_info = 2131231277;
    public static int text_input_1 = 2131231278;
    public static int text_input_2 = 2131231279;
    public static int text_title = 2131231283;
    public static int tick = 2131231290;
    public static int ticket_buy_button = 2131231291;
    public static int ticket_center_text = 2131231292;
    public static int ticket_expanded_info = 2131231293;
    public static int ticket_expiry = 2131231294;
    public static int ticket_header = 2131231295;
    public static int ticket_icon = 2131231296;
    public static int ticket_info = 2131231297;
    public static int ticket_issued = 2131231298;
    public static int ticket_more_info_button = 2131231299;
    public static int ticket_name = 2131231300;
    public static int ticket_price = 2131231301;
    public static int ticket_title = 2131231302;
    public static int tickets = 2131231303;
    public static int tickets_ex = 2131231304;
    public static int tickets_ls = 2131231305;
    public static int title = 2131231307;
    public static int toolbar = 2131231311;
    public static int toolbar_title = 2131231312;
    /**
     * top_up, topup_button and topup_button_container differ in how the prefix is spelled, and
     * each holds its own value (2131231315, 2131231320, 2131231321). A reference must use the
     * exact spelling.
     */
    public static int top_up = 2131231315;
    public static int top_up_amount_text = 2131231316;
    public static int top_up_dial = 2131231317;
    public static int top_up_dial_container = 2131231318;
    public static int top_up_value_text = 2131231319;
    public static int topup_button = 2131231320;
    public static int topup_button_container = 2131231321;
    public static int transaction_history_tran_hist = 2131231323;
    public static int transxType = 2131231331;
    public static int type = 2131231333;

    public static int webView = 2131231345;
    public static int weekly_image_wrapper = 2131231351;
    public static int weekly_total = 2131231352;
    public static int weekly_wrapper = 2131231353;
    /**
     * whats_new_button closes the class with its highest value, 2131231354. A later field with a
     * lower value would break the strictly ascending order the class otherwise keeps.
     */
    public static int whats_new_button = 2131231354;

}
