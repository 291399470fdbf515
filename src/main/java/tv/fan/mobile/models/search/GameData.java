package tv.fan.mobile.models.search;

import tv.fan.mobile.models.browsecontent.TileDetails;

/**
 * Display view of a game built by setGameInfo; the defaults mean unknown, which is -1 for ids and
 * scores and an empty string for titles and images.
 */
public class GameData {

    public enum Status {
        PAST_GAME,
        LIVE_GAME,
        FUTURE_GAME
    }
    
	private String gameTitle = "";
    private String airingInfo = null;
    private String description = null;

    /**
     * Stays FUTURE_GAME until setGameInfo runs, so an unfilled object reads as a future game.
     */
    private Status gameStatus = Status.FUTURE_GAME;

	private int homeTeamId = -1;
    private String homeTeamTitle = "";
    private String homeTeamThumbnail = "";
    private String homeTeamImage = "";
	private int homeTeamScore = -1;
	
    private int awayTeamId = -1;
    private String awayTeamTitle = "";
    private String awayTeamThumbnail = "";
    private String awayTeamImage = "";
    private int awayTeamScore = -1;

    public String getHomeTeamImage() {
        return homeTeamImage;
    }

    public String getAwayTeamImage() {
        return awayTeamImage;
    }

    /**
	 * get game title "awayTeam at hometeam" 
	 * @return String game title
	 */
	public String getGameTitle() {
		return gameTitle;
	}

    /**
     * get home team thumbnail image
     * @return hometeamThumbnail string
     */
	public String getHomeTeamThumbnail() {
		return homeTeamThumbnail;
	}

    /**
     * get game description
     * @return game description, null if not set
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set game description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get score of home team if available
     * @return home team score if available, -1 otherwise
     */
	public int getHomeTeamScore() {
		return homeTeamScore;
	}

    /**
     * Get home team title
     * @return home team title or empty string if not available
     */
	public String getHomeTeamTitle() {
		return homeTeamTitle;
	}

    /**
     * Get away team title
     * @return away team title or empty string if not available
     */
	public String getAwayTeamTitle() {
		return awayTeamTitle;
	}

    /**
     * Get away team thumbnail image
     * @return away team thumbnail image
     */
	public String getAwayTeamThumbnail() {
		return awayTeamThumbnail;
	}

    /**
     * Get away team score
     * @return away team score if available, -1 otherwise
     */
	public int getAwayTeamScore() {
		return awayTeamScore;
	}

    /**
     * Return game status, if the game is over, is current/live or in future.
     */
    public Status getGameStatus() {
        return gameStatus;
    }

    /**
     * get air info for previews
     */
    public String getAiringInfo() {
        return airingInfo;
    }

    /**
     * set air info for previews
     */
    public void setAiringInfo(String airingInfo) {
        this.airingInfo = airingInfo;
    }

    /**
     * Fills the game data from the details model and the search model
     * @param game is search model game object
     * @param homeTeam is detailsModel object with all info
     * @param awayTeam is detailsModel object with all info
     * @param isLiveTVEvent is true if the event is live
     * @param gameTitle is games title
     */
    public void setGameInfo(Game game, TileDetails homeTeam, TileDetails awayTeam, boolean isLiveTVEvent, String gameTitle) {

        this.gameTitle = gameTitle;

        // Builds the title only when both team names are non-empty, as in "B at A"; otherwise the
        // gameTitle argument stays.
        if ( homeTeam != null && awayTeam != null  && homeTeam.tileData != null && awayTeam.tileData != null && homeTeam.tileData.name != null && awayTeam.tileData.name != null && !homeTeam.tileData.name.isEmpty() && !awayTeam.tileData.name.isEmpty())
        {
            this.gameTitle = awayTeam.tileData.name + " at " + homeTeam.tileData.name;
        }

        if ( homeTeam != null && homeTeam.tileData != null )
        {
            this.homeTeamId = homeTeam.id;
            // The name may be null here even though the title check above skipped it, so the title
            // can become null.
            this.homeTeamTitle = homeTeam.tileData.name;
            // With two or more images, index 1 is the thumbnail and index 0 the full image; with
            // one image, both come from index 0.
            if ( homeTeam.tileData.thumbImages != null && homeTeam.tileData.thumbImages.size() > 0 )
            {
                if (homeTeam.tileData.thumbImages.size() > 1)
                {
                    this.homeTeamThumbnail = homeTeam.tileData.thumbImages.get(1);
                }
                else
                {
                    this.homeTeamThumbnail = homeTeam.tileData.thumbImages.get(0);
                }
                // Forces a .png suffix, so "logo" becomes "logo.png", while "logo.png" stays as it
                // is.
                if (!this.homeTeamThumbnail.endsWith(".png"))
                {
                    this.homeTeamThumbnail += ".png";
                }
                this.homeTeamImage = homeTeam.tileData.thumbImages.get(0);
                // Forces a .jpg suffix the same way, so "team" becomes "team.jpg".
                if (!this.homeTeamImage.endsWith(".jpg"))
                {
                    this.homeTeamImage += ".jpg";
                }
            }
        }

        if (awayTeam != null && awayTeam.tileData != null)
        {
            this.awayTeamId = awayTeam.id;
            this.awayTeamTitle = awayTeam.tileData.name;
            if ( awayTeam.tileData.thumbImages != null && awayTeam.tileData.thumbImages.size() > 0 )
            {
                if (awayTeam.tileData.thumbImages.size() > 1)
                {
                    this.awayTeamThumbnail = awayTeam.tileData.thumbImages.get(1);
                }
                else
                {
                    this.awayTeamThumbnail = awayTeam.tileData.thumbImages.get(0);
                }
                if (!this.awayTeamThumbnail.endsWith(".png"))
                {
                    this.awayTeamThumbnail += ".png";
                }
                this.awayTeamImage = awayTeam.tileData.thumbImages.get(0);
                if (!this.awayTeamImage.endsWith(".jpg"))
                {
                    this.awayTeamImage += ".jpg";
                }
            }
        }

        // Scores are copied only as a pair; if either is null, both stay -1.
        if ( game != null && game.score != null  && game.score.home != null && game.score.away != null) {
            this.homeTeamScore = game.score.home;
            this.awayTeamScore = game.score.away;
        }

        // A live event counts as LIVE_GAME only when both scores are known; a non-live event with
        // both scores counts as PAST_GAME. Every other case is FUTURE_GAME.
        if (isLiveTVEvent){
            if (getHomeTeamScore() != -1 && getAwayTeamScore() != -1)
            {
                // Both scores known, game is in progress
                gameStatus = Status.LIVE_GAME;
            }
            else if (homeTeam != null && awayTeam != null)
            {
                gameStatus = Status.FUTURE_GAME;
            }
            else
            {
                gameStatus = Status.FUTURE_GAME;
            }
        }
        else
        {
            if (-1 != getHomeTeamScore() && -1 != getAwayTeamScore() )
            {
                gameStatus = Status.PAST_GAME;
            }
            else
            {
                gameStatus = Status.FUTURE_GAME;
            }
        }
    }
}
