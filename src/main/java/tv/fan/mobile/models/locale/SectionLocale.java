/*
 * Holds a list of locale strings together with a path, set directly through public fields with no
 * behavior of its own.
 */
package tv.fan.mobile.models.locale;

import java.util.ArrayList;

public class SectionLocale {
    public ArrayList<String> locale;
    public String path;
}
