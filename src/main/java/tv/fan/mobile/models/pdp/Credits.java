/*
 * A typed, counted collection of CreditsData entries under an id and field.
 */
package tv.fan.mobile.models.pdp;

import java.util.ArrayList;

public class Credits
{

  public String id;
  public String field;
  public ArrayList<CreditsData> data;
  public String type;
  public int total;
}
