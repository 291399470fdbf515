/*
 * Holds a person's Images under an id, field and type.
 */
package tv.fan.mobile.models.pdp;

import tv.fan.mobile.models.cdp.Images;

public class PersonImage
{

  public int id;
  public String field;
  public Images data;
  public String type;
}
