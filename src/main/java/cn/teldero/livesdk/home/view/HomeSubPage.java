package cn.teldero.livesdk.home.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the pages shown inside the live home: inflates the page layout into itself and talks
 * back to the home page through its Handler.
 */
public abstract class HomeSubPage extends FrameLayout {
    protected Handler homeHandler;

    public HomeSubPage(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(provideContentRes(context), this, true);
        init(content);
    }

    public void presentHandler(Handler handler) {
        homeHandler = handler;
    }

    /** Layout resource id of the page; called from the constructor. */
    public abstract int provideContentRes(Context context);

    /** Sets up the inflated layout; called from the constructor, before subclass fields are initialised. */
    public abstract void init(View contentView);

    public abstract void close();

    public abstract void resume();
}
