package ps.intro.fasteriptv.data.model;

/** A package (category) of live channels, as the server lists it and the database stores it. */
public class CategoryModel
{
    public int id;
    public String name;
    public String imageUrl;
}
