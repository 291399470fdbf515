/*
 * Top-level browse model made of an id plus its ordered list of sections.
 */
package tv.fan.mobile.models.browse;

import java.util.ArrayList;

public class BrowseObject {
	public String id;
	public ArrayList<Section> sections;
}
