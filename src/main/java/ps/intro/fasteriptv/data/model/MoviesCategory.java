package ps.intro.fasteriptv.data.model;

/** A category of the movies section. */
public class MoviesCategory
{
}
