/*
 * Groups cast, crew, external reviews and more-season data for a content detail page; every field
 * starts non-null.
 */
package tv.fan.mobile.models.cdp;

import java.util.ArrayList;

import tv.fan.mobile.models.episode.MoreSeason;

public class CDPDetails {


    public ArrayList<CastCrew> cast = new ArrayList<>();
    public ArrayList<CastCrew> crew = new ArrayList<>();
    public ArrayList<Reviews> externalReview = new ArrayList<>();
    public MoreSeason moreSeason = new MoreSeason();



}
