package ps.intro.fasteriptv.data.model;

/** A row of the favourites table; type tells the section (2: movies). */
public class FavoriteEntry
{
    public int id;
    public int movieId;
    public String title;
    public String posterUrl;
    public String movieUrl;
    public int type;

    public FavoriteEntry(int id, int movieId, String title, String posterUrl, String movieUrl, int type) {
        this.id = id;
        this.movieId = movieId;
        this.title = title;
        this.posterUrl = posterUrl;
        this.movieUrl = movieUrl;
        this.type = type;
    }
}
