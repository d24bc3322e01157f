/*
 * Keeps a SQLite file, fasteriptv.db at version 1, with two tables. categories is a cached copy of
 * the server's package list, written in full by saveCategories and read back in id order.
 * favorites holds rows keyed by movie id and section type. createTables and dropTables allow both
 * tables to be wiped and rebuilt without changing the version. Each method opens the database on
 * the calling thread, so the same helper serves ContentManager's background threads and
 * main-thread readers such as ConfirmDialogFragment.
 */
package ps.intro.fasteriptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ps.intro.fasteriptv.data.model.CategoryModel;
import ps.intro.fasteriptv.data.model.FavoriteEntry;

/** The stored copy of the packages (categories) and the favourites. */
public class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context context) {
        super(context, "fasteriptv.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTables(db);
    }

    /**
     * Called only when the version passed to super changes, which stays 1 here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Public form for rebuilding after dropTables; IF NOT EXISTS makes it do nothing when the
     * tables are already there.
     */
    public void createTables() {
        this.createTables(this.getWritableDatabase());
    }

    private void createTables(SQLiteDatabase db) {
        // id holds the server's own category id rather than a generated one.
        db.execSQL("CREATE TABLE IF NOT EXISTS categories (id INTEGER PRIMARY KEY, name TEXT, image_url TEXT)");
        // favorites has its own generated id, so removeFavorite matches on movie_id and type and
        // deletes every row that has that pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS favorites (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " movie_id INTEGER, title TEXT, poster_url TEXT, movie_url TEXT, type INTEGER)");
    }

    public void dropTables() {
        this.getWritableDatabase().execSQL("DROP TABLE IF EXISTS categories");
        this.getWritableDatabase().execSQL("DROP TABLE IF EXISTS favorites");
    }

    public List<CategoryModel> getCategories() {
        List<CategoryModel> categories = new ArrayList<>();
        try (Cursor cursor = this.getReadableDatabase().rawQuery(
                "SELECT id, name, image_url FROM categories ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                CategoryModel model = new CategoryModel();
                model.id = cursor.getInt(0);
                model.name = cursor.getString(1);
                model.imageUrl = cursor.getString(2);
                categories.add(model);
            }
        }
        return categories;
    }

    public void saveCategories(List<CategoryModel> categories) {
        // Clearing the table first makes the stored list match the given one exactly, and an empty
        // list leaves the table empty.
        this.getWritableDatabase().delete("categories", null, null);
        for (CategoryModel model : categories) {
            ContentValues values = new ContentValues();
            values.put("id", model.id);
            values.put("name", model.name);
            values.put("image_url", model.imageUrl);
            this.getWritableDatabase().insert("categories", null, values);
        }
    }

    public boolean isFavorite(int movieId, int type) {
        try (Cursor cursor = this.getReadableDatabase().rawQuery(
                "SELECT 1 FROM favorites WHERE movie_id = ? AND type = ?",
                new String[] {movieId + "", type + ""})) {
            // True when at least one row matches the pair.
            return cursor.moveToFirst();
        }
    }

    public void addFavorite(FavoriteEntry entry) {
        ContentValues values = new ContentValues();
        values.put("movie_id", entry.movieId);
        values.put("title", entry.title);
        values.put("poster_url", entry.posterUrl);
        values.put("movie_url", entry.movieUrl);
        values.put("type", entry.type);
        this.getWritableDatabase().insert("favorites", null, values);
    }

    public void removeFavorite(int movieId, int type) {
        this.getWritableDatabase().delete("favorites", "movie_id = ? AND type = ?",
                new String[] {movieId + "", type + ""});
    }
}
