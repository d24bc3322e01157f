package ps.intro.fasteriptv.data.model;

/** A category of the series section. */
public class SeriesCategory
{
}
