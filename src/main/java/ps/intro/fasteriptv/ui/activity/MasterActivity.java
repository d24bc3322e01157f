/*
 * Shows the main menu screen: account details read from shared preferences, a fixed set of menu
 * tiles, a bottom navigation bar and a five-column grid of categories fetched through
 * ContentManager. Every tile and nav button goes through the single onClick switch, which mostly
 * starts LiveActivity with an ACTIVITY_MODE extra. Fetched categories go from the fetch callback
 * into the shared categories list, skipping ids found in the stored locked set. ItemAdapter and
 * ItemViewHolder then read that list by position. Refresh, reset and the package lock each open a
 * dialog first and, on confirmation, rebuild the database, clear settings or reload the grid.
 */
package ps.intro.fasteriptv.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ps.intro.fasteriptv.AppHelper;
import ps.intro.fasteriptv.R;
import ps.intro.fasteriptv.data.ContentManager;
import ps.intro.fasteriptv.data.DatabaseHelper;
import ps.intro.fasteriptv.data.model.CategoryModel;
import ps.intro.fasteriptv.data.model.MoviesCategory;
import ps.intro.fasteriptv.data.model.SeriesCategory;
import ps.intro.fasteriptv.ui.fragment.ConfirmDialogFragment;
import ps.intro.fasteriptv.ui.fragment.PasswordDialogFragment;

public class MasterActivity extends androidx.appcompat.app.AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener
{

    /**
     * Row data for the grid, copied from a fetched model; source keeps the model itself so that a
     * click can pick the target screen by the model's runtime class.
     */
    class CategoryItem
    {
        public int id;
        public String name;
        public String imageUrl;
        public Object source;
    }

    private FrameLayout exitItem;
    private LinearLayout iptvItem;
    private LinearLayout moviesItem;
    private LinearLayout seriesItem;
    private LinearLayout theatersItem;
    private LinearLayout youtubeItem;
    private LinearLayout netflixItem;
    private LinearLayout musicItem;
    private LinearLayout settingsItem;

    private RecyclerView itemsRecyclerView;
    private MasterActivity.ItemAdapter adapter;
    /**
     * Backing list shared by the adapter and the view holders; entries are added only in the fetch
     * callback of loadCategories, and the list is emptied at the start of each load.
     */
    private List<CategoryItem> categories;
    private TextView macText;
    private TextView codeText;
    private TextView expireDateText;

    private FrameLayout refreshNavButton;
    private FrameLayout resetNavButton;
    private FrameLayout packagesLockButton;
    private FrameLayout settingsNavButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        // Account details come from shared preferences; when a key is missing, the empty-string
        // default leaves just the label on screen.
        this.macText = this.findViewById(R.id.txt_mac);
        this.codeText = this.findViewById(R.id.txt_code);
        this.codeText.setText(
                "Code: " + AppHelper.getPreferences(this)
                        .getString("SP_VAR_ACTIVATION_CODE", ""));
        this.macText.setText("MAC: " + AppHelper.getMacAddress(this));
        this.expireDateText = this.findViewById(R.id.txt_expire_date);
        this.expireDateText.setText("Expires on: "
                + AppHelper.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));
        this.exitItem = this.findViewById(R.id.item_exit);
        this.iptvItem = this.findViewById(R.id.menu_item_iptv);
        this.moviesItem = this.findViewById(R.id.menu_item_movies);
        this.seriesItem = this.findViewById(R.id.menu_item_series);
        this.theatersItem = this.findViewById(R.id.menu_item_theaters);
        this.youtubeItem = this.findViewById(R.id.menu_item_youtube);
        this.netflixItem = this.findViewById(R.id.menu_item_netflix);
        this.musicItem = this.findViewById(R.id.menu_item_music);
        this.settingsItem = this.findViewById(R.id.menu_item_settings);
        this.itemsRecyclerView = this.findViewById(R.id.rv_items);

        this.exitItem.setOnClickListener(this);
        this.iptvItem.setOnClickListener(this);
        this.moviesItem.setOnClickListener(this);
        this.seriesItem.setOnClickListener(this);

        this.youtubeItem.setOnClickListener(this);
        this.netflixItem.setOnClickListener(this);
        this.musicItem.setOnClickListener(this);
        this.settingsItem.setOnClickListener(this);

        this.refreshNavButton = this.findViewById(R.id.nav_bar_item_refresh);
        this.resetNavButton = this.findViewById(R.id.nav_bar_item_reset);
        this.packagesLockButton = this.findViewById(R.id.nav_bar_item_packages_lock);
        this.settingsNavButton = this.findViewById(R.id.nav_bar_item_settings);

        this.refreshNavButton.setOnClickListener(this);
        this.resetNavButton.setOnClickListener(this);
        this.packagesLockButton.setOnClickListener(this);
        this.settingsNavButton.setOnClickListener(this);

        // Focus handling is attached to all eight menu tiles, theaters included, and each of them
        // is a LinearLayout, which the cast in onFocusChange relies on.
        for (LinearLayout menuItem : new LinearLayout[] {this.iptvItem, this.moviesItem, this.seriesItem,
                this.theatersItem, this.youtubeItem, this.netflixItem, this.musicItem, this.settingsItem}) {
            menuItem.setOnFocusChangeListener(this);
        }
        this.categories = new ArrayList<>();
        this.adapter = new ItemAdapter();
        this.adapter.activity = this;
        // Five columns per row: with 12 categories, for example, the grid shows three rows of 5, 5
        // and 2 cells.
        this.itemsRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        this.itemsRecyclerView.setAdapter(this.adapter);
        // Called last, after the layout manager and adapter are attached, so the
        // notifyDataSetChanged in the fetch callback reaches a RecyclerView that can display the
        // result.
        this.loadCategories();
    }

    /**
     * Shows a tile's second child while the tile has focus and removes it from the layout (GONE)
     * when focus leaves; every registered tile must have at least two children, or getChildAt(1)
     * returns null.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
        {
            ((LinearLayout) view).getChildAt(1).setVisibility(View.VISIBLE);
        }
        else
        {
            ((LinearLayout) view).getChildAt(1).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Compares the decimal string of id with each entry of the stored locked set, so id 12 matches
     * only the entry "12". When no set is stored, the empty default makes every id count as
     * unlocked.
     */
    private boolean isPackageLocked(int id) {
        Set<String> lockedPackages =
                AppHelper.getPreferences(this)
                        .getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>());

        for (String pkgId : lockedPackages) {
            if (pkgId.equals(id + "")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the grid from ContentManager. The list is emptied first so that repeated loads do
     * not duplicate entries; the callback then adds each fetched model whose id is not locked and
     * notifies the adapter. The last fetch argument is false here, whereas refreshPackages passes
     * true. On failure the exception message is toasted and nothing is added.
     */
    private void loadCategories()
    {
        this.categories.clear();
        ContentManager.getInstance().fetchCategories(
                new ContentManager.ContentCallback()
        {
            @Override
            public void onSuccess(List<CategoryModel> models) {
                Log.i("CATEGORIES SIZE", models.size() + "");
                for (CategoryModel model : models)
                {
                    // Locked ids are dropped at load time, so a change to the locked set shows
                    // only after the next load.
                    if (!MasterActivity.this.isPackageLocked(model.id)) {
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.id = model.id;
                        categoryItem.name = model.name;
                        categoryItem.imageUrl = model.imageUrl;
                        categoryItem.source = model;
                        MasterActivity.this.categories.add(categoryItem);
                    }
                }
                MasterActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(MasterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    /**
     * One grid cell; click handling sits on the holder layout inside the item view rather than on
     * the item view itself.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * Position recorded at the last bind; onClick uses it to look the item up again in
         * categories.
         */
        private int position;

        private LinearLayout holderLayout;
        private RoundedImageView posterImage;
        private TextView nameText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.holderLayout = itemView.findViewById(R.id.holder);
            this.posterImage = itemView.findViewById(R.id.img_item);
            this.nameText = itemView.findViewById(R.id.txt_item_name);

            this.holderLayout.setOnClickListener(this);
        }

        public void bind(int position)
        {
            CategoryItem item = MasterActivity.this.categories.get(position);
            this.position = position;

            this.nameText.setText(item.name);
            // A null or empty URL sets image resource 0, so a recycled cell does not keep showing
            // the previous category's poster.
            if ((item.imageUrl == null) || (item.imageUrl.length() <= 0))
            {
                this.posterImage.setImageResource(0);
            }
            else
            {
                Picasso.get().load(item.imageUrl).into(this.posterImage);
            }
        }

        /**
         * Picks the mode from the class of the stored source: CategoryModel gives 1,
         * MoviesCategory 2 and SeriesCategory 3, the same values the iptv, movies and series tiles
         * use. Any other source returns without starting anything. The category id travels as
         * CATEGORY_ID.
         */
        @Override
        public void onClick(View view) {
            Intent intent = null;
            if (MasterActivity.this.categories
                    .get(this.position).source instanceof CategoryModel)
            {
                intent = new Intent(MasterActivity.this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 1);
            }
            else if (MasterActivity.this.categories
                    .get(this.position).source instanceof MoviesCategory)
            {
                intent = new Intent(MasterActivity.this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 2);
            }
            else if (MasterActivity.this.categories
                    .get(this.position).source instanceof SeriesCategory)
            {
                intent = new Intent(MasterActivity.this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 3);
            }
            else return;

            intent.putExtra("CATEGORY_ID", MasterActivity.this.categories.get(this.position).id);

            MasterActivity.this.startActivity(intent);
        }
    }

    /**
     * Adapter over the activity's categories list; activity must be set before the RecyclerView
     * asks for a count, and onCreate sets it right after construction.
     */
    class ItemAdapter extends RecyclerView.Adapter<MasterActivity.ItemViewHolder>
    {
        MasterActivity activity;

        @Override
        public int getItemCount() {
            return activity.categories.size();
        }

        /**
         * Odd positions get type 0 and even positions get type 1, e.g. position 3 gives 0 and
         * position 4 gives 1; createHolder inflates the same layout for both types.
         */
        @Override
        public int getItemViewType(int position) {
            if (position % 2 > 0) return 0;
            return 1;
        }

        @Override
        public MasterActivity.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return this.createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull MasterActivity.ItemViewHolder holder, int position)
        {
            this.bindItem(holder, position);
        }

        /**
         * Inflates without attaching to parent because the RecyclerView adds the view itself;
         * activity.new is needed because ItemViewHolder is an inner class that requires a
         * MasterActivity instance.
         */
        public MasterActivity.ItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.list_item_master_activity, parent, false);
            return activity.new ItemViewHolder(itemView);
        }

        /**
         * Binding is delegated to the holder, which reads its item from the activity's list and
         * records the position for clicks.
         */
        public void bindItem(@NonNull MasterActivity.ItemViewHolder holder, int position)
        {
            holder.bind(position);
        }
    }

    /**
     * The confirm button opens the Play Store app for packageName through the market: scheme. If
     * nothing handles that scheme, it opens the store web page instead. Cancel just closes the dialog.
     */
    private void showInstallAppDialog(String message, final String packageName)
    {
        AppHelper.showDialog(
                this,
                this.getResources().getString(R.string.txt_install),
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                            );
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }
        );
    }

    /**
     * After confirmation, empties the local database by dropping and recreating its tables, then
     * fetches categories with true as the last argument. On success the categories passed in are
     * ignored, and loadCategories fetches again to rebuild the grid with the lock filter applied.
     * On failure only a toast is shown and the grid keeps its current items.
     */
    private void refreshPackages()
    {
        AppHelper.showDialog(
                this,
                this.getResources().getString(R.string.txt_refresh_packages),
                this.getResources().getString(R.string.txt_refresh_packages_desc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(
                                MasterActivity.this,
                                R.string.txt_updating_packages,
                                Toast.LENGTH_SHORT
                        ).show();
                        // Drop and then create, in that order, so the tables exist again but hold
                        // no data before the fetch starts.
                        DatabaseHelper db = new DatabaseHelper(MasterActivity.this);
                        db.dropTables();
                        db.createTables();
                        ContentManager.getInstance().fetchCategories(
                                new ContentManager.ContentCallback() {
                                    @Override
                                    public void onError(Exception exception) {
                                        Toast.makeText(
                                                MasterActivity.this,
                                                R.string.txt_packages_updated_failed,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    @Override
                                    public void onSuccess(List<CategoryModel> categories) {
                                        MasterActivity.this.loadCategories();
                                        Toast.makeText(
                                                MasterActivity.this,
                                                R.string.txt_packages_updated_successfully,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                }
                                , true
                        );
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }
        );
    }

    /**
     * After confirmation, clears every shared preference (the activation code, the expiry date,
     * the lock password and the locked set included), drops and recreates the database tables, and
     * opens LoginActivity.
     */
    private void resetApp()
    {
        AppHelper.showDialog(
                this,
                this.getResources().getString(R.string.txt_are_you_sure),
                this.getResources().getString(R.string.txt_reset_desc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppHelper.getPreferences(MasterActivity.this)
                                .edit().clear().apply();
                        DatabaseHelper db = new DatabaseHelper(MasterActivity.this);
                        db.dropTables();
                        db.createTables();

                        MasterActivity.this.startActivity(
                                new Intent(MasterActivity.this, LoginActivity.class)
                        );
                        // Finishing removes this screen from the back stack, so Back from the
                        // login screen does not return to a menu whose data has just been wiped.
                        MasterActivity.this.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }
        );
    }

    /**
     * With no stored lock password, the password dialog opens in MODE 3, and a false result brings
     * a toast asking for more than 4 characters. Otherwise it opens in MODE 0, and a false result
     * brings a wrong-password toast. In both cases a true result opens a ConfirmDialogFragment
     * whose confirm reloads the categories, so isPackageLocked filters them against whatever
     * locked set is stored at that point.
     */
    public void showPackagesLock() {
        PasswordDialogFragment dialog = null;

        PasswordDialogFragment.PasswordResultListener listener = null;
        if (AppHelper.getPreferences(this)
                .getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "")
                .length()  == 0) {
            dialog = new PasswordDialogFragment();
            Bundle args = new Bundle();
            args.putInt("MODE", 3);
            dialog.setArguments(args);
            listener = new PasswordDialogFragment.PasswordResultListener()
            {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                        fragment.setListener(new ConfirmDialogFragment.ConfirmListener()
                        {
                            @Override
                            public void onConfirm() {
                                MasterActivity.this.loadCategories();
                            }
                        });
                        fragment.show(MasterActivity.this.getSupportFragmentManager(), "lock_packages");
                    }
                    else Toast.makeText(
                            MasterActivity.this.getApplicationContext(),
                            "Invalid password, add more than 4 characters",
                            Toast.LENGTH_LONG).show();
                }
            };
        } else {
            dialog = new PasswordDialogFragment();
            Bundle args = new Bundle();
            args.putInt("MODE", 0);
            dialog.setArguments(args);
            listener = new PasswordDialogFragment.PasswordResultListener() {
                @Override
                public void onResult(boolean verified) {
                    if (verified) {
                        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                        fragment.setListener(new ConfirmDialogFragment.ConfirmListener()
                        {
                            @Override
                            public void onConfirm() {
                                MasterActivity.this.loadCategories();
                            }
                        });
                        fragment.show(MasterActivity.this.getSupportFragmentManager(), "lock_packages");
                    }
                    else
                    {
                        Toast.makeText(
                                MasterActivity.this.getApplicationContext(),
                                "Wrong Password",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            };
        }
        // The listener is attached before the dialog is shown, so the dialog has its listener by
        // the time a result can be delivered.
        dialog.setListener(listener);
        dialog.show(MasterActivity.this.getSupportFragmentManager(), "password_fragment");
    }

    /**
     * One handler for every tile and nav button, chosen by view id. Content tiles start
     * LiveActivity with a mode: iptv 1, movies 2, series 3, music 4, netflix 6. The settings tile
     * opens SettingsActivity, while the settings nav button matches a case that does nothing.
     */
    @Override
    public void onClick(View view)
    {
        Intent intent = null;

        switch (view.getId())
        {
            case R.id.item_exit:
                this.finish();
                break;
            case R.id.menu_item_iptv: {
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 1);
                this.startActivity(intent);
                break;
            }
            case R.id.menu_item_movies:{
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 2);
                this.startActivity(intent);
                break;
            }
            case R.id.menu_item_series:{
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 3);
                this.startActivity(intent);
                break;
            }
            // getLaunchIntentForPackage returns null when the package has no launch entry. An
            // ActivityNotFoundException falls back to the YouTube web page; any other exception
            // from starting the app intent opens the install dialog instead.
            case R.id.menu_item_youtube:
                final String packageName = "com.google.android.youtube";
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

                Intent webIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/")
                );
                try {
                    startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(webIntent);
                } catch (Exception e) {
                    this.showInstallAppDialog(
                            this.getResources().getString(R.string.youtube_not_installed), packageName
                    );
                }
                break;
            case R.id.menu_item_netflix:{
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 6);
                this.startActivity(intent);
                break;
            }
            case R.id.menu_item_music:{
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 4);
                this.startActivity(intent);
                break;
            }

            case R.id.menu_item_settings:{
                intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                break;
            }

            case R.id.nav_bar_item_refresh:
                this.refreshPackages();
                break;
            case R.id.nav_bar_item_reset:
                this.resetApp();
                break;
            case R.id.nav_bar_item_packages_lock:
                this.showPackagesLock();
                break;
            case R.id.nav_bar_item_settings:
                break;
        }
    }
}
