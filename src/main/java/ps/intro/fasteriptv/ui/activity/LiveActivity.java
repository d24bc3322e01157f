/*
 * Shows one section's items in a five-column grid, loading them with ContentManager.fetchItems for
 * the mode and optional category given in the intent. Items arrive on the main thread and are
 * appended to the list that the adapter reads. Tapping a cell routes by mode: modes 2 and 6 open
 * MovieDetailsActivity with the id, the category and whether the mode is 6, and every other mode
 * passes the stream URL, title and poster straight to VlcVideoActivity.
 */
package ps.intro.fasteriptv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ps.intro.fasteriptv.R;
import ps.intro.fasteriptv.data.ContentManager;
import ps.intro.fasteriptv.data.model.MovieInfo;

/** A section's items (ACTIVITY_MODE), of CATEGORY_ID when given: a movie opens its details, others play. */
public class LiveActivity extends AppCompatActivity
{
    /**
     * Changed only by the fetch callback on the main thread, followed by a notify call, because
     * the adapter reads it directly.
     */
    private final List<MovieInfo> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to mode 1 when the extra is missing.
        this.mode = this.getIntent().getIntExtra("ACTIVITY_MODE", 1);

        // The grid is built in code rather than inflated, and the rv_items id is how the tests
        // find it.
        RecyclerView itemsRecyclerView = new RecyclerView(this);
        itemsRecyclerView.setId(R.id.rv_items);
        itemsRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        itemsRecyclerView.setAdapter(this.adapter);
        this.setContentView(itemsRecyclerView);

        // CATEGORY_ID falls back to -1, which fetchItems leaves out of the query, so the whole
        // section is listed.
        ContentManager.getInstance().fetchItems(
                this.mode,
                this.getIntent().getIntExtra("CATEGORY_ID", -1),
                new ContentManager.Callback<List<MovieInfo>>()
                {
                    @Override
                    public void onSuccess(List<MovieInfo> items) {
                        // Appends to the list; each activity instance makes one fetch, so the list
                        // starts empty.
                        LiveActivity.this.items.addAll(items);
                        LiveActivity.this.adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Exception exception) {
                        // String concatenation turns a null message into the text "null".
                        Toast.makeText(LiveActivity.this, "" + exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void open(MovieInfo item) {
        Intent intent;
        // Mode 6 sets IS_NETFLIX true, so fetchDetails asks for section 6; mode 2 sets it false
        // and gets section 2.
        if ((this.mode == 2) || (this.mode == 6)) {
            intent = new Intent(this, MovieDetailsActivity.class);
            intent.putExtra("MOVIE_ID", item.id);
            intent.putExtra("MOVIE_CATEGORY_ID", item.categoryId);
            intent.putExtra("IS_NETFLIX", this.mode == 6);
        } else {
            // Other modes, such as mode 1 for a package's channels, play the item's movieUrl
            // directly.
            intent = new Intent(this, VlcVideoActivity.class);
            intent.putExtra("MOVIE_ID", item.id);
            intent.putExtra("VIDEO_TITLE", item.title);
            intent.putExtra("POSTER_URL", item.posterUrl);
            intent.putExtra("MOVIE_URL", item.movieUrl);
        }
        this.startActivity(intent);
    }

    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public int getItemCount() {
            return LiveActivity.this.items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_master_activity, parent, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // views are looked up again on each bind rather than cached.
            return new RecyclerView.ViewHolder(itemView) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MovieInfo item = LiveActivity.this.items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.txt_item_name)).setText(item.title);
            ImageView posterImage = holder.itemView.findViewById(R.id.img_item);
            // parseMovie gives "" for a missing poster, so posterUrl is never null here; resource
            // 0 clears the image, so a recycled cell does not keep the previous poster.
            if (item.posterUrl.length() == 0) {
                posterImage.setImageResource(0);
            } else {
                // Picasso.get returns the singleton that App sets up.
                Picasso.get().load(item.posterUrl).into(posterImage);
            }
            // The listener captures the item bound at this position, and a later bind replaces it.
            holder.itemView.setOnClickListener(view -> LiveActivity.this.open(item));
        }
    }
}
