package ps.intro.fasteriptv.data.model;

/** An item of a section (a channel, movie, episode or track); movies carry their details too. */
public class MovieInfo
{
    public int id;
    public int categoryId;
    public String title;
    public String releaseDate;
    public String overview;
    public String cast;
    public String genres;
    public double rating;
    public String trailer;
    public String posterUrl;
    public String movieUrl;
}
