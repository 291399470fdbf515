/*
 * Pairs an untyped object with a list of tile details, both stored as given and left public.
 */
package tv.fan.mobile.models.search;

import java.util.ArrayList;

import tv.fan.mobile.models.browsecontent.TileDetails;

public class SeasonInfo
{
	public SeasonInfo( Object objectData, ArrayList<TileDetails> response )
	{
		this.objectData = objectData;
		this.response = response;
	}
	
	public Object objectData;
	public ArrayList<TileDetails> response;
}
