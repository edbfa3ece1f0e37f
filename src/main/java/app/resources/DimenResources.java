/*
 * Gives each named size and spacing entry a fixed int value through public static fields of an
 * abstract class that has no methods. The ints are not measurements themselves: DialogPadding
 * holds 2131099648, far beyond any usable length, so callers must hand these values to whatever
 * resolves them rather than use them as sizes. Values rise in declaration order from 2131099648 to
 * 2131100120, a range that no other resource class here overlaps.
 */
package app.resources;

/**
 * The annotation only silences compiler notices about unused members. It changes nothing at run
 * time, and the fields stay public, static and writable.
 */
@SuppressWarnings("unused")
public abstract class DimenResources {

    public static int DialogPadding = 2131099648;

    public static int activity_horizontal_margin = 2131099731;

    public static int activity_vertical_margin = 2131099732;

    public static int appbar_padding_top = 2131099733;

    public static int bottom_bar_text_size = 2131099735;

    public static int capping_padding = 2131099736;

    public static int card_com_top_up_text_height = 2131099737;
    public static int card_com_top_up_text_lr_margin = 2131099738;
    public static int card_com_top_up_text_top_margin = 2131099739;

    public static int design_bottom_navigation_active_text_size = 2131099755;
    public static int design_bottom_navigation_text_size = 2131099764;

    public static int dial_handle_radius = 2131099799;
    public static int dial_stroke_width = 2131099800;
    public static int dial_stroke_width_maximum = 2131099801;

    public static int dialogButtonMargins = 2131099802;

    public static int dot_dimension = 2131099805;

    public static int fab_margin = 2131099806;

    /**
     * Despite its name, this field holds a large int like its neighbours, 2131099821, not a
     * fraction between 0 and 1. The same holds for top_up_dial_text_opacity.
     */
    public static int line_opacity = 2131099821;

    public static int material_button_hpadding = 2131099823;

    public static int nav_header_height = 2131100053;

    public static int nav_header_vertical_spacing = 2131100054;

    public static int padding_transaction_history = 2131100070;

    public static int pass_capsule_base_text_size = 2131100071;
    public static int pass_capsule_height_large = 2131100072;
    public static int pass_capsule_split_left_offset = 2131100073;
    public static int pass_capsule_split_right_offset = 2131100074;
    public static int pass_capsule_value_hpadding = 2131100075;
    public static int pass_capsule_width = 2131100076;
    public static int pass_recycler_padding_start_end = 2131100077;

    public static int space_xxlarge = 2131100078;

    /**
     * The 14 is part of the name only; the field itself holds 2131100079. Its place before
     * spacer_large follows the order of the names, not any order of sizes.
     */
    public static int spacer_14 = 2131100079;
    public static int spacer_large = 2131100080;
    public static int spacer_medium = 2131100081;
    public static int spacer_small = 2131100082;
    public static int spacer_xlarge = 2131100083;
    public static int spacer_xsmall = 2131100084;

    public static int text_balance_size = 2131100101;
    public static int text_button_size = 2131100102;
    public static int text_currency_size = 2131100103;

    public static int text_header = 2131100104;
    public static int text_image_icon_offset = 2131100105;

    public static int text_list_size = 2131100106;
    public static int text_margin = 2131100107;

    public static int text_regular_content = 2131100108;
    public static int text_subheader_size = 2131100109;

    public static int text_top_up_amount_size = 2131100110;
    public static int text_top_up_value_size = 2131100111;

    public static int top_up_dial_text_opacity = 2131100120;

}
