/*
 * Shows a sports game detail screen built from a GameData passed as JSON in the launching intent.
 * onCreate binds the views, reads the extras and fills the screen through displayUIElements.
 * displayUIElements also asks the shared image loader for both team logos, with this activity as
 * the listener. onResponse stores each logo by matching its request URL against homeTeamUrl or
 * awayTeamUrl. Once both are held, setTeamsBackdrop composes them into one 640x360 image split
 * along a diagonal, with a shadow layer. When the screen came from a deep link, the up button
 * opens the home screen before finishing.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.interfaces.IUPButtonHandler;
import tv.fan.mobile.models.search.GameData;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class SportsCDPActivity extends BaseActivity implements IUPButtonHandler, ImageLoader.ImageListener {

    public static final String TAG = SportsCDPActivity.class.getSimpleName();

    private TypefacedTextView gameStatus;
    private TypefacedTextView homeTeamTitle;
    private TypefacedTextView homeTeamScore;
    private TypefacedTextView awayTeamTitle;
    private TypefacedTextView awayTeamScore;
    private TypefacedTextView airingStatus;
    private TypefacedTextView synopsis;
    private ImageView mContentImage;
    /**
     * Prefix joined with each logo path from GameData to form the request URL; onResponse compares
     * against the same strings.
     */
    private String mTVStillPath = Urls.TV_STILL_IMAGE_SIZE;
    /**
     * Title kept when the intent carries no extras.
     */
    private String mTitle = "Fan TV";

    /**
     * Stays null without extras; displayUIElements is only called after it has been parsed.
     */
    private GameData gameData;

    private String homeTeamUrl;
    private String awayTeamUrl;

    // Team logos as delivered by the image loader
    private Bitmap homeTeamBitmap;
    private Bitmap awayTeamBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_cdp);

        setNavigationIndicator(false);
        setUPButtonHandlerListener(this);

        gameStatus = (TypefacedTextView) findViewById(R.id.game_status);
        homeTeamTitle = (TypefacedTextView) findViewById(R.id.home_team_title);
        homeTeamScore = (TypefacedTextView) findViewById(R.id.home_team_score);
        awayTeamTitle = (TypefacedTextView) findViewById(R.id.away_team_title);
        awayTeamScore = (TypefacedTextView) findViewById(R.id.away_team_score);
        airingStatus = (TypefacedTextView) findViewById(R.id.airing_info);
        synopsis = (TypefacedTextView) findViewById(R.id.game_synopsis);
        mContentImage = (ImageView) findViewById(R.id.content_image);

        // Extras carry a deep-link flag and the game as JSON under game_details. The game's title
        // replaces the default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.getBoolean("isfromdeeplink", false)) {
                mIsDeepLink = true;
            } else {
                mIsDeepLink = false;
            }

            gameData = mGson.fromJson(bundle.getString("game_details", ""), GameData.class);
            mTitle = gameData.getGameTitle();

            displayUIElements();
        }
        setTitle(mTitle);

        // Rebuilds the options menu so the sign-in or sign-out item matches the current session.
        invalidateOptionsMenu();
    }

    private void displayUIElements() {
        if (gameData.getHomeTeamTitle() != null) {
            homeTeamTitle.setText(gameData.getHomeTeamTitle());
        }

        if (gameData.getAwayTeamTitle() != null) {
            awayTeamTitle.setText(gameData.getAwayTeamTitle());
        }

        // Each logo request reports back through this activity's onResponse, in whatever order the
        // two finish.
        if (gameData.getHomeTeamImage() != null) {
            homeTeamUrl = mTVStillPath + gameData.getHomeTeamImage();
            mImageLoader.get(homeTeamUrl, this);

        }

        if (gameData.getAwayTeamImage() != null) {
            awayTeamUrl = mTVStillPath + gameData.getAwayTeamImage();
            mImageLoader.get(awayTeamUrl, this);
        }

        // Only the three listed statuses set text; any other value leaves the layout's text.
        if (gameData.getGameStatus() == GameData.Status.PAST_GAME) {
            gameStatus.setText(ResourceUtils.getString(R.string.final_score));

        } else if (gameData.getGameStatus() == GameData.Status.LIVE_GAME) {
            gameStatus.setText(ResourceUtils.getString(R.string.live_game));

        } else if (gameData.getGameStatus() == GameData.Status.FUTURE_GAME) {
            gameStatus.setText(ResourceUtils.getString(R.string.upcoming_game));

        }

        // A score of -1 marks it as missing, so scores show only when both are known. The higher
        // score is bolded, and a tie falls to the else branch: 3–1 bolds home, 2–2 bolds away.
        if (-1 != gameData.getHomeTeamScore() && -1 != gameData.getAwayTeamScore()) {
            homeTeamScore.setText(String.valueOf(gameData.getHomeTeamScore()));
            homeTeamScore.setVisibility(View.VISIBLE);

            awayTeamScore.setText(String.valueOf(gameData.getAwayTeamScore()));
            awayTeamScore.setVisibility(View.VISIBLE);

            if (gameData.getHomeTeamScore() > gameData.getAwayTeamScore()) {
                homeTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                awayTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }

        if (gameData.getAiringInfo() != null) {
            airingStatus.setText(gameData.getAiringInfo());
        }

        if (gameData.getDescription() != null) {
            synopsis.setText(gameData.getDescription());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The share menu is inflated for its layout, but its share item is removed below, and a
        // sign-in or sign-out item is added by session state.
        inflater.inflate(R.menu.share_menu, menu);
        if (AuthenticationTask.isSignIn(this)) {
            menu.add(Menu.NONE, R.id.option_sign_out, Menu.NONE,
                    R.string.menu_sign_out);
        } else {
            menu.add(Menu.NONE, R.id.option_sign_in, Menu.NONE,
                    R.string.menu_sign_in);
        }
        menu.removeItem(R.id.share_id);
        return true;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's ImageLoader can call this immediately with a null bitmap before the download
        // ends, so a stored logo may be null for a while. A pair with a null logo only logs in
        // setTeamsBackdrop.
        if (response.getRequestUrl().equalsIgnoreCase(homeTeamUrl)) {
            homeTeamBitmap = response.getBitmap();
            if (awayTeamBitmap != null) {
                setTeamsBackdrop(homeTeamBitmap, awayTeamBitmap);
            }
        } else if (response.getRequestUrl().equalsIgnoreCase(awayTeamUrl)) {
            awayTeamBitmap = response.getBitmap();
            if (homeTeamBitmap != null) {
                setTeamsBackdrop(homeTeamBitmap, awayTeamBitmap);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onUpClicked() {
        // From a deep link, the home screen is started with CLEAR_TOP and SINGLE_TOP before
        // finishing; otherwise the screen just finishes.
        if (mIsDeepLink) {
            Intent upIntent = new Intent(this, HomeActivity.class);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(upIntent);
        }
        finish();
    }

    /**
     * <pre>
     * Compose two half of team logo to form meeting layout, and apply cross shadow
     * </pre>
     *
     * @param bmpTeam1Original first team logo
     * @param bmpTeam2Original second team logo
     */
    private void setTeamsBackdrop(Bitmap bmpTeam1Original, Bitmap bmpTeam2Original) {

        // both Team logo available
        if (bmpTeam1Original != null && bmpTeam2Original != null) {

            // operation logic
            // Zoom-in on the center of content image(640*360)
            // Remove cross spots and set left cross-point to original point
            // Compose zoomed-in first half and second half of logos

            int requiredWidth = 640;
            int requiredHeight = 360;
            boolean filter = true;

            Rect requiredRect = new Rect(0, 0, requiredWidth - 1, requiredHeight - 1);
            // zoomInRect spans (64,36) to (576,324), the central 512x288 area. Drawing it into
            // requiredRect enlarges it about 1.25 times, trimming a tenth from each edge.
            Rect zoomInRect = new Rect(64, 36, requiredWidth - 64, requiredHeight - 36);

            Bitmap bmpCrossShadow = BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.shadow);

            // All three images are stretched to 640x360 whatever their source size, so every
            // coordinate below holds; aspect ratio is not kept.
            Bitmap bmpTeam1Scaled = Bitmap.createScaledBitmap(bmpTeam1Original, requiredWidth,
                    requiredHeight, filter);
            Bitmap bmpTeam2Scaled = Bitmap.createScaledBitmap(bmpTeam2Original, requiredWidth,
                    requiredHeight, filter);
            Bitmap bmpCrossShadowScaled = Bitmap.createScaledBitmap(bmpCrossShadow, requiredWidth,
                    requiredHeight, filter);

            Bitmap bmpTeam1Zoomed = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasTeam1Zoomed = new Canvas(bmpTeam1Zoomed);
            canvasTeam1Zoomed.drawBitmap(bmpTeam1Scaled, zoomInRect, requiredRect, null);

            Bitmap bmpTeam2Zoomed = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasTeam2Zoomed = new Canvas(bmpTeam2Zoomed);
            canvasTeam2Zoomed.drawBitmap(bmpTeam2Scaled, zoomInRect, requiredRect, null);

            // Cut the part of each logo used in the composed image
            Bitmap bmpTeam1Translated = Bitmap.createBitmap(bmpTeam1Zoomed, 213, 0, 427, requiredHeight);
            Bitmap bmpTeam2Translated = Bitmap.createBitmap(bmpTeam2Zoomed, 0, 0, 427, requiredHeight);

            // Erase cross spots
            Paint pErase = getEraserPaint();

            // Erase spots of first part of image
            Bitmap bmpTeam1CrossClipped = Bitmap.createBitmap(bmpTeam1Translated.getWidth(),
                    bmpTeam1Translated.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvasCrossClipped = new Canvas(bmpTeam1CrossClipped);
            canvasCrossClipped.drawBitmap(bmpTeam1Translated, 0, 0, null);

            // The triangle runs from the piece's top-right corner (427,0) down to (214,360) and
            // across to (427,360), removing a wedge along its right edge.
            Point pointTop = new Point(bmpTeam1Translated.getWidth(), 0);
            Point pointBottomSlant = new Point(bmpTeam1Translated.getWidth() - 213,
                    bmpTeam1Translated.getHeight());
            Point pointBottomRight = new Point(bmpTeam1Translated.getWidth(),
                    bmpTeam1Translated.getHeight());

            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(pointTop.x, pointTop.y);
            path.lineTo(pointBottomSlant.x, pointBottomSlant.y);
            path.lineTo(pointBottomRight.x, pointBottomRight.y);
            path.lineTo(pointTop.x, pointTop.y);
            path.close();

            // Painting the path with the eraser paint turns every pixel inside the triangle
            // transparent.
            canvasCrossClipped.drawPath(path, pErase);

            Bitmap bmpOutput = Bitmap.createBitmap(requiredWidth, requiredHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvasOutput = new Canvas(bmpOutput);

            // Layer order matters. Team two at x=213 covers 213–639, the shadow covers everything,
            // and team one's piece covers 0–426 on top. The shadow and team two show only through
            // the erased wedge, through transparent logo pixels, and right of x=427.
            canvasOutput.drawBitmap(bmpTeam2Translated, 213, 0, null);
            canvasOutput.drawBitmap(bmpCrossShadowScaled, 0, 0, null);
            canvasOutput.drawBitmap(bmpTeam1CrossClipped, 0, 0, null);

            mContentImage.setImageBitmap(bmpOutput);
        }
        else {
            // Logs which URL is missing its bitmap.
            LogUtils.e(TAG, " team1url = " + homeTeamUrl + " bmpTeam1Original  = " + bmpTeam1Original);
            LogUtils.e(TAG, " team2url = " + awayTeamUrl + " bmpTeam2Original  = " + bmpTeam2Original);
        }

    }

    /**
     * <pre>
     * initial Paint that can be used to erase cross shadow
     * </pre>
     *
     * @return the eraser paint
     */
    private Paint getEraserPaint() {
        Paint pErase = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_OUT keeps the source only where the destination is empty. Because
        // setColor(TRANSPARENT) below also sets alpha to 0, the source is fully transparent, so
        // every covered pixel ends up transparent.
        pErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        pErase.setAlpha(0xff);
        pErase.setColor(Color.TRANSPARENT);
        return pErase;
    }
}
