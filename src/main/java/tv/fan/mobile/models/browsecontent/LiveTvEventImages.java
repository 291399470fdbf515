/*
 * Groups a live TV event's image holders, one object per image kind.
 */
package tv.fan.mobile.models.browsecontent;

public class LiveTvEventImages {

    public ProgramLogo program_logo;
    public ShowcardLogo showcard_logo;
    public ProgramBanner program_banner;
    public Still still;
}
