/*
 * One crew credit: a person reference together with the list of roles that person held.
 */
package tv.fan.mobile.models.metadata.extended.crew;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.FanTVItem;

public class CrewMetadata {
    public FanTVItem person;
    public ArrayList<String> roles;
}
