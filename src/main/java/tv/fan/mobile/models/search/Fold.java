package tv.fan.mobile.models.search;

/**
 * Plain data holder for a fold; fields are public and are not checked or copied.
 */
public class Fold {

    public String name;

    // link to next in stack i.e. which fold brings you here
    public String next;

    // available when details are fetched
    public String type;
}
