/*
 * Fetches categories, section items, movie details and activation results from the configured
 * server on a new background thread, and hands each result or exception to a callback on the main
 * thread. Categories are cached through DatabaseHelper and are fetched again only when the cache
 * is empty or a refresh is asked for; favourites go straight to the database. Every request goes
 * through get, which builds the URL from preferences (server, activation code, MAC address) and
 * turns an HTTP error into an exception carrying the server's error text. init must run before
 * getInstance, and App does this in onCreate.
 */
package ps.intro.fasteriptv.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ps.intro.fasteriptv.AppHelper;
import ps.intro.fasteriptv.R;
import ps.intro.fasteriptv.data.model.CategoryModel;
import ps.intro.fasteriptv.data.model.FavoriteEntry;
import ps.intro.fasteriptv.data.model.MovieInfo;

/** The server's JSON, fetched off the main thread and answered on it, and the stored copy. */
public class ContentManager
{
    /**
     * run calls exactly one of these two methods per request, always on the main thread.
     */
    public interface Callback<T>
    {
        void onSuccess(T result);
        void onError(Exception exception);
    }

    public interface ContentCallback extends Callback<List<CategoryModel>> {}

    public interface DetailsCallback extends Callback<MovieInfo> {}

    /**
     * Null until init is called, and replaced on each later init.
     */
    private static ContentManager instance;

    private final Context context;
    private final DatabaseHelper database;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ContentManager(Context context) {
        this.context = context;
        this.database = new DatabaseHelper(context);
    }

    public static void init(Context context) {
        // Holding the application context rather than the caller's keeps the singleton from
        // pinning an activity.
        instance = new ContentManager(context.getApplicationContext());
    }

    public static ContentManager getInstance() {
        return instance;
    }

    /**
     * refresh true starts from an empty list, so the server list replaces the stored one; false
     * returns the stored rows and calls the server only when none are stored.
     */
    public void fetchCategories(ContentCallback callback, boolean refresh) {
        this.run(() -> {
            List<CategoryModel> categories = refresh ? new ArrayList<>() : this.database.getCategories();
            if (categories.isEmpty()) {
                // A missing id or name throws JSONException, which run reports through onError,
                // and in that case nothing is saved.
                JSONArray array = new JSONArray(this.get("/categories", null, ""));
                for (int i = 0; i < array.length(); i++) {
                    CategoryModel model = new CategoryModel();
                    model.id = array.getJSONObject(i).getInt("id");
                    model.name = array.getJSONObject(i).getString("name");
                    model.imageUrl = array.getJSONObject(i).optString("imageUrl");
                    categories.add(model);
                }
                // saveCategories deletes the existing rows first, so this is a full replacement.
                this.database.saveCategories(categories);
            }
            return categories;
        }, callback);
    }

    /**
     * A negative categoryId leaves the category out: mode 1 with id -1 gives "&section=1", while
     * id 3 gives "&section=1&category=3".
     */
    public void fetchItems(int mode, int categoryId, Callback<List<MovieInfo>> callback) {
        this.run(() -> {
            JSONArray array = new JSONArray(this.get("/items", null,
                    "&section=" + mode + (categoryId < 0 ? "" : "&category=" + categoryId)));
            List<MovieInfo> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(parseMovie(array.getJSONObject(i)));
            }
            return items;
        }, callback);
    }

    /**
     * The section is 6 when isNetflix is true and 2 otherwise, which matches the two modes for
     * which LiveActivity opens details.
     */
    public void fetchDetails(int categoryId, int movieId, boolean isNetflix, DetailsCallback callback) {
        this.run(() -> parseMovie(new JSONObject(this.get("/details", null,
                        "&section=" + (isNetflix ? 6 : 2) + "&category=" + categoryId + "&id=" + movieId))),
                callback);
    }

    public void activate(String code, Callback<String> callback) {
        // Passes the typed code in place of the stored one, because nothing is stored until
        // activation succeeds; the result is the server's expireDate string.
        this.run(() -> new JSONObject(this.get("/activate", code, "")).getString("expireDate"), callback);
    }

    public boolean isFavorite(int movieId, int type) {
        return this.database.isFavorite(movieId, type);
    }

    public void addFavorite(FavoriteEntry entry) {
        this.database.addFavorite(entry);
    }

    public void removeFavorite(int movieId, int type) {
        this.database.removeFavorite(movieId, type);
    }

    /**
     * Each call starts its own thread, and the outcome is posted to the main looper whatever the
     * caller has done in the meantime.
     */
    private <T> void run(Callable<T> request, Callback<T> callback) {
        new Thread(() -> {
            try {
                T result = request.call();
                this.mainHandler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                // Every failure ends up here, including network errors, JSON errors and the
                // server's refusal.
                this.mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    /** A null code sends the stored one. A refusal throws the server's "error" text. */
    private String get(String path, String code, String query) throws Exception {
        SharedPreferences preferences = AppHelper.getPreferences(this.context);
        // With no stored code the value is "", which still appears in the URL as an empty code
        // parameter.
        if (code == null) code = preferences.getString("SP_VAR_ACTIVATION_CODE", "");
        URL url = new URL(preferences.getString("SP_VAR_SERVER_URL",
                this.context.getString(R.string.default_server_url)) + path
                + "?code=" + URLEncoder.encode(code, "UTF-8")
                + "&mac=" + AppHelper.getMacAddress(this.context) + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // A status of 400 or above reads the error stream and expects a JSON body with
            // "error"; a body that is not JSON makes the JSONObject constructor throw instead.
            boolean ok = connection.getResponseCode() < 400;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until the stream signals its end, buffering the whole body in memory.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            if (!ok) throw new IOException(new JSONObject(body.toString("UTF-8")).getString("error"));
            return body.toString("UTF-8");
        } finally {
            // Runs even when reading the body or parsing the error throws.
            connection.disconnect();
        }
    }

    /**
     * Every field uses an opt method, so missing keys give 0, "" or 0.0 rather than an exception;
     * this lets one parser handle both list items and full details.
     */
    private static MovieInfo parseMovie(JSONObject json) {
        MovieInfo movie = new MovieInfo();
        movie.id = json.optInt("id");
        movie.categoryId = json.optInt("categoryId");
        movie.title = json.optString("title");
        movie.releaseDate = json.optString("releaseDate");
        movie.overview = json.optString("overview");
        movie.cast = json.optString("cast");
        movie.genres = json.optString("genres");
        movie.rating = json.optDouble("rating", 0);
        movie.trailer = json.optString("trailer");
        movie.posterUrl = json.optString("posterUrl");
        movie.movieUrl = json.optString("movieUrl");
        return movie;
    }
}
