/*
 * One discover result: a type string, its IdObject id and the IdObject ids of its airings.
 */
package tv.fan.mobile.models.discover;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.IdObject;

public class DiscoverItem {

    public String type;
    public IdObject id;
    public ArrayList<IdObject> airings;

}
