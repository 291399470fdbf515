/*
 * Flattened person entry whose String fields default to empty, while the boxed ids stay null until
 * set.
 */
package tv.fan.mobile.models.cdp;

public class CastCrew {

    public Integer id;
    public Integer personId;
    public String role = "";
    public String type;
    public String field;
    public int total;
    public String imagePath = "";
    public String imageName = "";
    public String personName = "";

}
