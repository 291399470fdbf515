/*
 * Delivery settings for one alert kind: mobile and email switches plus a frequency.
 */
package tv.fan.mobile.models.preference;

public class Alert
{

  public boolean mobile;
  public String frequency;
  public boolean email;
}
