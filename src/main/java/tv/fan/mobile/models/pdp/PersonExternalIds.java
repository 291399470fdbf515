/*
 * A person's external ids, labelled by id, field and type.
 */
package tv.fan.mobile.models.pdp;

import java.util.ArrayList;

import tv.fan.mobile.models.browsecontent.ExternalId;

public class PersonExternalIds
{

  public int id;
  public String field;
  public ArrayList<ExternalId> data;
  public String type;
}
