/*
 * Groups an episode's TileDetails with its cast and crew lists, both of CastCrew. All three start
 * null.
 */
package tv.fan.mobile.models.episode;

import java.util.ArrayList;

import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.CastCrew;

public class EpisodeDetails {

    public TileDetails mTileDetails;
    public ArrayList<CastCrew> mCast;
    public ArrayList<CastCrew> mCrew;
}
