/*
 * Typed wrapper holding a person's details under an id.
 */
package tv.fan.mobile.models.pdp;

public class Person
{

  public String id;
  public String type;
  public PersonDetails data;
}
