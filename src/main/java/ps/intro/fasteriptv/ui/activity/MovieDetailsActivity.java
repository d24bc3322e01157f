/*
 * Shows one movie's details and lets the user play it, open its trailer in YouTube, or toggle it
 * as a favorite. The ids arrive as intent extras in onCreate. Each onStart sizes the poster, reads
 * the favorite state from ContentManager and fetches the details again; the callback fills the
 * text views and stores the result in movie. The three buttons stay disabled until that callback
 * succeeds, so click handling waits until movie is set and trailerId is either stored or its
 * button hidden.
 */
package ps.intro.fasteriptv.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import ps.intro.fasteriptv.R;
import ps.intro.fasteriptv.data.ContentManager;
import ps.intro.fasteriptv.data.model.FavoriteEntry;
import ps.intro.fasteriptv.data.model.MovieInfo;

public class MovieDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button playButton;
    private Button trailerButton;
    private Button favoriteButton;
    private ImageView posterImage;
    private TextView titleText;
    private TextView dateText;
    private TextView overviewText;
    private TextView castText;
    private TextView genresText;
    private TextView ratingText;

    private MovieInfo movie;

    /**
     * Both ids default to -1 when the extra is missing; they are passed unchanged to fetchDetails
     * and to the favorite calls.
     */
    private int movieId;
    private int categoryId;
    private boolean isFavorite;

    private String trailerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.playButton = this.findViewById(R.id.btn_play);
        this.trailerButton = this.findViewById(R.id.btn_trailer);
        this.favoriteButton = this.findViewById(R.id.btn_favorite);

        this.posterImage = this.findViewById(R.id.img_poster);
        this.titleText = this.findViewById(R.id.txt_title);
        this.dateText = this.findViewById(R.id.txt_date);
        this.overviewText = this.findViewById(R.id.txt_overview);
        this.castText = this.findViewById(R.id.txt_cast);
        this.genresText = this.findViewById(R.id.txt_genres);
        this.ratingText = this.findViewById(R.id.txt_rating);

        this.movieId = this.getIntent().getIntExtra("MOVIE_ID", -1);
        this.categoryId = this.getIntent().getIntExtra("MOVIE_CATEGORY_ID", -1);

        this.playButton.setOnClickListener(this);
        this.trailerButton.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);

        // Disabled until fetchDetails succeeds, because the click paths read movie or trailerId,
        // which are set only in that callback.
        this.playButton.setEnabled(false);
        this.trailerButton.setEnabled(false);
        this.favoriteButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Poster width is 28% of the screen width and height is 1.4 times that width, each value
     * truncated: on a screen 1920 px wide, 1920 × 0.28 = 537.6 gives 537, and 537 × 1.4 = 751.8
     * gives 751.
     */
    @Override
    protected void onStart() {
        super.onStart();

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        this.posterImage.getLayoutParams().width = (int) (metrics.widthPixels * 0.28);
        this.posterImage.getLayoutParams().height =
                (int) (this.posterImage.getLayoutParams().width * 1.4);

        // Favorite state is read again on every start, with 2 as the second argument, the same
        // value the add and remove calls in onClick use.
        this.isFavorite = ContentManager.getInstance()
                .isFavorite(this.movieId, 2);

        if (this.isFavorite) {
            this.favoriteButton.setText(R.string.txt_remove_from_favorites);
        } else {
            this.favoriteButton.setText(R.string.txt_add_favorite);
        }

        // IS_NETFLIX defaults to false when the caller does not set it.
        ContentManager.getInstance().fetchDetails(
                this.categoryId,
                this.movieId,
                this.getIntent().getBooleanExtra("IS_NETFLIX", false),
                new ContentManager.DetailsCallback()
                {
                    @Override
                    public void onSuccess(MovieInfo details) {
                        MovieDetailsActivity.this.movie = details;

                        Log.e("MOVIE DETAILS", details.posterUrl + " img");
                        Log.e("MOVIE DETAILS", details.movieUrl + " url");

                        MovieDetailsActivity.this.titleText.setText(MovieDetailsActivity.this.movie.title);
                        MovieDetailsActivity.this.dateText.setText(MovieDetailsActivity.this.movie.releaseDate);
                        MovieDetailsActivity.this.overviewText.setText(MovieDetailsActivity.this.movie.overview);
                        MovieDetailsActivity.this.castText.setText(MovieDetailsActivity.this.movie.cast);
                        MovieDetailsActivity.this.genresText.setText(MovieDetailsActivity.this.movie.genres);
                        MovieDetailsActivity.this.ratingText.setText(MovieDetailsActivity.this.movie.rating + "");

                        // A null or blank trailer hides the trailer button and leaves trailerId
                        // unset; the button is still enabled further down, but it cannot be
                        // reached while it is gone.
                        if ((details.trailer != null) && (details.trailer.trim().length() != 0)) {
                            MovieDetailsActivity.this.trailerId = details.trailer;
                        } else {
                            MovieDetailsActivity.this.trailerButton.setVisibility(View.GONE);
                        }

                        if ((MovieDetailsActivity.this.movie.posterUrl != null)
                                && (MovieDetailsActivity.this.movie.posterUrl.length() > 0)) {
                            Picasso.get().load(MovieDetailsActivity.this.movie.posterUrl)
                                    .into(MovieDetailsActivity.this.posterImage);
                        }

                        // Enabled only after the fields above are filled; on error the buttons
                        // stay disabled and only a toast is shown.
                        MovieDetailsActivity.this.playButton.setEnabled(true);
                        MovieDetailsActivity.this.trailerButton.setEnabled(true);
                        MovieDetailsActivity.this.favoriteButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of passing null to the toast.
                        MovieDetailsActivity.this.showError("" + exception.getMessage());
                    }
                }
        );
    }

    private void showError(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId())
        {
            case R.id.btn_play:
                // Play does nothing without a non-blank stream URL; VlcVideoActivity receives the
                // fetched id, title, poster and URL.
                if ((movie == null) || (movie.movieUrl == null) || (movie.movieUrl.trim().length() == 0)) return;
                intent = new Intent(this, VlcVideoActivity.class);
                intent.putExtra("MOVIE_ID", this.movie.id);
                intent.putExtra("VIDEO_TITLE", this.movie.title);
                intent.putExtra("POSTER_URL", this.movie.posterUrl);
                intent.putExtra("MOVIE_URL", this.movie.movieUrl);
                this.startActivity(intent);
                break;
            case R.id.btn_trailer:{
                Log.e("TRAILER: ", this.trailerId + "");
                // The vnd.youtube: scheme is tried first for an installed app; if nothing handles
                // it, the watch page URL is opened, and a toast appears only when that also fails.
                Intent appIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("vnd.youtube:" + this.trailerId)
                );

                Intent webIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + this.trailerId)
                );
                try {
                    this.startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        this.startActivity(webIntent);
                    } catch (Exception exc) {
                        Toast.makeText(this, "Can't open the trailer", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

            // Toggles against the state read in onStart and updates isFavorite and the label
            // locally after each call. The entry uses movieId from the intent rather than
            // movie.id, which matches the id passed to isFavorite and removeFavorite.
            case R.id.btn_favorite: {
                if (this.isFavorite) {
                    ContentManager.getInstance().removeFavorite(
                            this.movieId,
                            2
                    );
                    this.favoriteButton.setText(R.string.txt_add_favorite);
                    this.isFavorite = false;
                } else {
                    ContentManager.getInstance().addFavorite(
                            new FavoriteEntry(0, this.movieId,
                                    this.movie.title, movie.posterUrl, movie.movieUrl,
                                    2)
                    );
                    this.favoriteButton.setText(R.string.txt_remove_from_favorites);
                    this.isFavorite = true;
                }

                break;
            }
        }
    }
}
