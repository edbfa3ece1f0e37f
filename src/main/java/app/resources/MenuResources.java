/*
 * Holds three menu entries as consecutive int values, 2131492864 to 2131492866, in public static
 * writable fields of an abstract class.
 */
package app.resources;

@SuppressWarnings("unused")
public abstract class MenuResources {

    public static int menu_internet_disabled = 2131492864;
    public static int menu_leap_activity = 2131492865;
    public static int menu_nfc_disabled = 2131492866;

}
