/*
 * Gives each named screen, dialog and list-row entry a fixed int value as a public static field of
 * an abstract class with no methods. Values rise strictly in declaration order from 2131427356 to
 * 2131427503. That range overlaps none of the other resource classes here, so a value's size alone
 * shows which of these classes it came from.
 */
package app.resources;

@SuppressWarnings("unused")
public abstract class LayoutResources {

    public static int activity_internet_disabled = 2131427356;
    public static int activity_leap = 2131427357;
    public static int activity_nfc_disabled = 2131427358;
    public static int activity_present_card = 2131427359;

    public static int app_bar_main = 2131427360;

    public static int content_main = 2131427361;

    public static int dialog_basic = 2131427378;
    /**
     * dialog_basic and dialog_basic_kotlin are distinct entries, 2131427378 and 2131427379. Moving
     * a caller from one to the other changes which entry it refers to.
     */
    public static int dialog_basic_kotlin = 2131427379;
    public static int dialog_full_screen = 2131427380;
    public static int dialog_save_passcode = 2131427381;
    public static int dialog_vertical_options = 2131427382;
    public static int dialog_vertical_xpush = 2131427383;

    public static int fragment_add_tickets = 2131427384;
    public static int fragment_add_tickets_tab = 2131427385;
    public static int fragment_available_tickets = 2131427386;
    public static int fragment_balance = 2131427387;
    public static int fragment_buy_ticket = 2131427388;
    public static int fragment_buy_tickets = 2131427389;

    public static int fragment_capping_list = 2131427390;
    public static int fragment_card_com = 2131427391;
    public static int fragment_center_text = 2131427392;
    public static int fragment_expanded_ticket_info = 2131427393;
    /**
     * This shares its name with IdResources.fragment_last_top_up, which is 2131230978. This one is
     * 2131427394, and the two are not interchangeable.
     */
    public static int fragment_last_top_up = 2131427394;
    public static int fragment_leap_actiity = 2131427395;
    public static int fragment_loading = 2131427396;
    public static int fragment_new_feature = 2131427397;

    public static int fragment_pass_capsule = 2131427398;
    public static int fragment_passes = 2131427399;
    public static int fragment_pending_act_email = 2131427400;

    public static int fragment_register_email = 2131427401;
    public static int fragment_registered_email = 2131427402;

    public static int fragment_top_up = 2131427403;
    public static int fragment_top_up_tab = 2131427404;
    public static int fragment_transactionhistory = 2131427405;
    public static int fragment_transactionhistory_list = 2131427406;
    public static int fragment_transactions_tab = 2131427407;
    public static int fragment_view_card_information = 2131427408;
    public static int fragment_view_tickets = 2131427409;
    public static int fragment_whats_new = 2131427410;

    public static int nav_header_main = 2131427454;
    public static int notification_card_view = 2131427457;

    /**
     * The green and grey pin digit entries are two separate values, 2131427471 and 2131427472, so
     * the caller chooses the variant by field. Nothing here maps a state to a colour.
     */
    public static int pin_digits_layout_green = 2131427471;
    public static int pin_digits_layout_grey = 2131427472;

    /**
     * The row_ fields form one unbroken run of eleven values, from 2131427473 to 2131427483, in
     * name order.
     */
    public static int row_bus_region = 2131427473;
    public static int row_bus_region_duration = 2131427474;
    public static int row_buy_ticket = 2131427475;
    public static int row_capping_info = 2131427476;
    public static int row_capping_info_contents = 2131427477;
    public static int row_image_display = 2131427478;
    public static int row_ticket = 2131427479;
    public static int row_ticket_info = 2131427480;
    public static int row_tickets_center_text = 2131427481;
    public static int row_tickets_header = 2131427482;
    public static int row_top_padding = 2131427483;

    public static int topup_dial_container = 2131427503;

}
