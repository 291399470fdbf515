/*
 * Identifies a credit's media by id, title and type.
 */
package tv.fan.mobile.models.pdp;

public class CreditMedia
{

  public int id;
  public String title;
  public String type;
}
