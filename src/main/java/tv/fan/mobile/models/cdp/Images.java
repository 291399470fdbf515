/*
 * Person image lists: tvStills may be null, while profiles starts empty.
 */
package tv.fan.mobile.models.cdp;

import java.util.ArrayList;

public class Images {

    public ArrayList<String> tvStills;
    public ArrayList<String> profiles = new ArrayList<>();
}
