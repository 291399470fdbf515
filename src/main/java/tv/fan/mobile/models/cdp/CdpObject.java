/*
 * Aggregates the state of one content detail page, bundling watch options, cast, images, similar
 * items, schedule, tile details, more seasons, reviews and clips. The collections and cdpDetails
 * start non-null; the other references stay null until assigned.
 */
package tv.fan.mobile.models.cdp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.episode.MoreSeason;
import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.ontv.OnTvList;
import tv.fan.mobile.models.watchnow.WatchNowData;

public class CdpObject {
    /**
     * A LinkedHashMap keeps groups in insertion order, so iterating any of these three maps
     * follows the order in which its groups were put.
     */
    public LinkedHashMap<String, ArrayList<WatchNowData>> miniCdpGroupMapMine = new LinkedHashMap<>();
    public LinkedHashMap<String, ArrayList<WatchNowData>> cdpGroupMapMine = new LinkedHashMap<>();
    public LinkedHashMap<String, ArrayList<WatchNowData>> cdpGroupMapAll = new LinkedHashMap<>();
    public ArrayList<CastCrew> castData = new ArrayList<>();

    public ArrayList<String> backDropImage = new ArrayList<>();
    public ArrayList<FanTVItem> similarContentId = new ArrayList<>();
    public ArrayList<Object> similarData = new ArrayList<>();
    public OnTvList onTvList;
    public TileDetails tileDetails;
    public CDPDetails cdpDetails = new CDPDetails();
    public MoreSeason moreSeason;
    public ReviewObject reviewObject;
    public Clips clips;
}
