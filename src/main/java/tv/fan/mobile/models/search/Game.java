package tv.fan.mobile.models.search;

/**
 * Search model game; several fields are filled only from the original data model and stay null or
 * zero otherwise.
 */
public class Game {

    // epoc time, only available through original data model
    public long air_time;

    // available when details is fetched
    public String air_date;

    // only available through original data model
    public IdData home_team;
    public IdData away_team;

    // only available through original data model
    public class Score {
        public Integer away;
        public Integer home;
    }

    // only available through original data model
    public Score score;
}
