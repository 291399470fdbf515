/*
 * One cast entry: a Person plus that person's role and character-name lists.
 */
package tv.fan.mobile.models.cdp;

import java.util.ArrayList;

public class Cast {

    public ArrayList<String> roles;
    public Person person;
    public ArrayList<String> character_names;
    
}
