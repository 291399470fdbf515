/*
 * Gathers a person's details, movie credits, TV credits and image strings; the three lists start
 * empty, so adding needs no null check.
 */
package tv.fan.mobile.models.pdp;

import java.util.ArrayList;

public class PdpObject
{
  public PersonDetails mPersonDetails;
  public ArrayList<CreditsDetails> mMovieCreditsData = new ArrayList<>();
  public ArrayList<CreditsDetails> mTvCreditsData = new ArrayList<>();
  public ArrayList<String> mImages = new ArrayList<>();
}
