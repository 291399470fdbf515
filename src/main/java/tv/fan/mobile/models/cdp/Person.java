/*
 * A person with a boxed id, a name and their Images holder.
 */
package tv.fan.mobile.models.cdp;

public class Person {

    public Integer id;
    public String name;
    public Images images;
}
