/*
 * One credit: its cast entry, a date string and the media.
 */
package tv.fan.mobile.models.pdp;

import tv.fan.mobile.models.cdp.Cast;

public class CreditsData
{

  public Cast credits;
  public String date;
  public CreditMedia media;
}
