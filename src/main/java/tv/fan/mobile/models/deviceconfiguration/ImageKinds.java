/*
 * Root of the image_kinds tree: each field is one image kind, and its ResourceLocator leaves hold
 * one URL per variant. Kinds missing from the JSON stay null, so readers must check each level.
 * The annotated fields map snake_case keys such as watch_now_v2 to camelCase names.
 */
package tv.fan.mobile.models.deviceconfiguration;

import com.google.gson.annotations.SerializedName;

public class ImageKinds {
    public PosterImage posters;
    public BackdropImage backdrops;
    public LogoV2Image logos_v2;
    public LogoImage logos;
    public NewsImage news;
    public ServiceImage services;
    public StillImage still;
    public TvStillImage tvstills;
    public ProfileImage profiles;
    public BannerImage banners;
    @SerializedName("program_logo")
    public ProgramLogo programLogo;
    @SerializedName("program_banner")
    public ProgramBanner programBanner;
    @SerializedName("watch_now")
    public WatchNowImage watchNow;
    @SerializedName("watch_now_v2")
    public WatchNowv2Image watchNowV2;
}
