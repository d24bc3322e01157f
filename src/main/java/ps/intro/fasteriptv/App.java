package ps.intro.fasteriptv;

import android.app.Application;

import com.squareup.picasso.Picasso;

import ps.intro.fasteriptv.data.ContentManager;

/** Hands the app's context to ContentManager and to Picasso, whose own provider is not merged in. */
public class App extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        ContentManager.init(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso's singleton lives as long as the process, which may outlive one Application.
        }
    }
}
