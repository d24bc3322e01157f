/*
 * Robolectric tests of the movie details screen, driven from the server whose address is
 * serverUrl. Most tests reach the screen the way a user does, through a section list built by
 * open, and wait for the asynchronous load before checking anything. The tests check the text
 * fields, the error path, the player, the trailer intent, the favourite toggle and the up arrow.
 * Favourites are state shared between separate activity instances, so a new instance must show
 * what an earlier one stored.
 */
package ps.intro.fasteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ps.intro.fasteriptv.ui.activity.LiveActivity;
import ps.intro.fasteriptv.ui.activity.MovieDetailsActivity;
import ps.intro.fasteriptv.ui.activity.VlcVideoActivity;

public class MovieDetailsActivityTest extends AppTest
{
    /** Opens the movie at this position of a section, as the user does from the menu. */
    private MovieDetailsActivity open(int mode, int position) throws Exception {
        activate();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                new Intent().putExtra("ACTIVITY_MODE", mode)).setup().get();
        // The list fills asynchronously, so the test waits for the adapter to hold more than
        // position items before clicking. For position 1 that means at least two items; clicking
        // earlier would hit an empty grid.
        waitFor(() -> grid(live).getAdapter().getItemCount() > position);
        click(grid(live), position);
        MovieDetailsActivity details = next(live, MovieDetailsActivity.class);
        // The play button only becomes enabled after the details have loaded, and it stays off on
        // error. Returning after it turns on means every text field is already filled.
        waitFor(() -> details.findViewById(R.id.btn_play).isEnabled());
        return details;
    }

    private static String text(MovieDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDetailsOfAMovieAndOfANetflixOne() throws Exception {
        MovieDetailsActivity details = open(2, 0);
        assertEquals("The Long Road", text(details, R.id.txt_title));
        // The four fields are joined with single spaces so that one assertion covers date, cast,
        // genres and rating together.
        assertEquals("2019-05-03 Ana Ruiz, Tom Hale Drama 7.4", text(details, R.id.txt_date) + " "
                + text(details, R.id.txt_cast) + " " + text(details, R.id.txt_genres) + " " + text(details, R.id.txt_rating));
        assertEquals("Night Signal", text(open(6, 0), R.id.txt_title));
    }

    @Test
    public void anUnknownMovieShowsTheServersErrorAndKeepsTheButtonsOff() throws Exception {
        activate();
        // This opens the screen directly with an id the server does not know, skipping the list,
        // so only the error path runs.
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class,
                new Intent().putExtra("MOVIE_ID", 999)).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's own message text unchanged.
        assertEquals("No movie 999 in section 2", ShadowToast.getTextOfLatestToast());
        assertFalse(details.findViewById(R.id.btn_play).isEnabled());
    }

    @Test
    public void playOpensThePlayer() throws Exception {
        MovieDetailsActivity details = open(2, 0);
        details.findViewById(R.id.btn_play).performClick();
        VlcVideoActivity player = next(details, VlcVideoActivity.class);
        assertEquals("The Long Road", player.getTitle());
        // The player's first content child is the VideoView; its URI is the server address plus
        // the movie's file path.
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(serverUrl + "/movies/201.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void theTrailerOpensInYouTubeAndIsHiddenWhenThereIsNone() throws Exception {
        MovieDetailsActivity details = open(2, 0);
        details.findViewById(R.id.btn_trailer).performClick();
        // The trailer click starts an intent with the vnd.youtube scheme and the trailer key.
        // getNextStartedActivity reads that intent without launching anything.
        assertEquals("vnd.youtube:longroad01", shadowOf(details).getNextStartedActivity().getDataString());
        // The second movie has no trailer, so its button is removed from the layout (GONE), not
        // just disabled.
        assertEquals(View.GONE, open(2, 1).findViewById(R.id.btn_trailer).getVisibility());
    }

    @Test
    public void theFavouriteIsStoredAndReadOnEachStart() throws Exception {
        MovieDetailsActivity details = open(2, 0);
        details.findViewById(R.id.btn_favorite).performClick();
        // The label is read from a fresh instance, which proves the favourite is persisted and
        // read on creation rather than held in the first activity.
        assertEquals(details.getString(R.string.txt_remove_from_favorites), text(open(2, 0), R.id.btn_favorite));
        // A second click on the original instance toggles the stored state back.
        details.findViewById(R.id.btn_favorite).performClick();
        assertEquals(details.getString(R.string.txt_add_favorite), text(open(2, 0), R.id.btn_favorite));
    }

    @Test
    public void theUpArrowClosesTheScreen() throws Exception {
        MovieDetailsActivity details = open(2, 0);
        // A bitmask test confirms that DISPLAY_HOME_AS_UP is among the action bar's display
        // options.
        assertTrue((details.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }
}
