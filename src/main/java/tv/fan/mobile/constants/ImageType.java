/*
 * Declares fourteen enum constants; declaration order fixes each ordinal() value.
 */
package tv.fan.mobile.constants;

public enum ImageType {
    BANNER,
    BACKDROP,
    POSTER,
    PROFILE,
    STILL_TV,
    NEWS,
    SERVICE,
    PROGRAM_BANNER,
    PROGRAM_LOGO, STILL, LOGO, LOGOV2, WATCH_NOW,
    WATCH_NOW_V2
}
