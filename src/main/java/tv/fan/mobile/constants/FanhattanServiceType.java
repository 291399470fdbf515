/*
 * Declares six enum constants; their order fixes ordinal() and values() order.
 */
package tv.fan.mobile.constants;

public enum FanhattanServiceType {
    COMMUNICATION_PREF,
    ALERTS_PREFS,
    SERVICES_PREFS,
    TERMS_OF_USE,
    HELP_SUPPORT,
    PRIVACY_POLICY,
}
