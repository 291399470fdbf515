package tv.fan.mobile.models.search;

/**
 * Identifier pair shared between search and detail models.
 */
public class IdData {

    // shared data
    public int id;

    // only available through original data model
    public String type;
}
