/*
 * Holds a table of int identifiers, one named constant for each entry. Nothing is computed: every
 * field is a static final int, so the compiler copies the value into each caller. A changed value
 * only reaches callers once they are recompiled too. Every value in the table is distinct.
 */
package app.resources;

public final class LayoutRes2
{
    /**
     * The first block runs in steps of one without gaps; the entries below it skip values.
     */
    public static final int abc_action_bar_title_item = 2131558401;
    public static final int abc_action_bar_up_container = 2131558402;
    public static final int abc_action_menu_item_layout = 2131558403;
    public static final int abc_action_menu_layout = 2131558404;
    public static final int abc_action_mode_bar = 2131558405;
    public static final int abc_action_mode_close_item_material = 2131558406;
    public static final int abc_activity_chooser_view = 2131558407;
    public static final int abc_activity_chooser_view_list_item = 2131558408;
    public static final int abc_alert_dialog_button_bar_material = 2131558409;
    public static final int abc_alert_dialog_material = 2131558410;
    public static final int abc_alert_dialog_title_material = 2131558411;
    public static final int abc_cascading_menu_item_layout = 2131558412;
    public static final int abc_dialog_title_material = 2131558413;
    public static final int abc_expanded_menu_layout = 2131558414;
    public static final int abc_list_menu_item_checkbox = 2131558415;
    public static final int abc_list_menu_item_icon = 2131558416;
    public static final int abc_list_menu_item_layout = 2131558417;
    public static final int abc_list_menu_item_radio = 2131558418;
    public static final int abc_popup_menu_header_item_layout = 2131558419;
    public static final int abc_popup_menu_item_layout = 2131558420;
    public static final int abc_screen_content_include = 2131558421;
    public static final int abc_screen_simple = 2131558422;
    public static final int abc_screen_simple_overlay_action_mode = 2131558423;
    public static final int abc_screen_toolbar = 2131558424;
    public static final int abc_search_dropdown_item_icons_2line = 2131558425;
    public static final int abc_search_view = 2131558426;
    public static final int abc_select_dialog_material = 2131558427;
    public static final int abc_tooltip = 2131558428;
    public static final int custom_dialog = 2131558436;

    /**
     * From here the values climb in larger, uneven steps.
     */
    public static final int notification_action = 2131558637;
    public static final int notification_action_tombstone = 2131558638;
    public static final int notification_template_custom_big = 2131558645;
    public static final int notification_template_icon_group = 2131558646;
    public static final int notification_template_part_chronometer = 2131558650;
    public static final int notification_template_part_time = 2131558651;
    public static final int select_dialog_item_material = 2131558668;
    public static final int select_dialog_multichoice_material = 2131558669;
    public static final int select_dialog_singlechoice_material = 2131558670;
    public static final int support_simple_spinner_dropdown_item = 2131558679;
    public static final int ucrop_activity_photobox = 2131558680;

    /**
     * The entries from here to ucrop_view run in steps of one again.
     */
    public static final int ucrop_aspect_ratio = 2131558681;

    public static final int ucrop_controls = 2131558682;

    public static final int ucrop_fragment_photobox = 2131558683;

    public static final int ucrop_layout_rotate_wheel = 2131558684;

    public static final int ucrop_layout_scale_wheel = 2131558685;

    public static final int ucrop_view = 2131558686;
    /**
     * This entry breaks the ascending order. Its value falls between custom_dialog and
     * notification_action, so it sorts by name, not by value.
     */
    public static final int dialog_choose_app = 2131558451;
}
