package cn.teldero.livesdk.home.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class HomeSubPage
extends FrameLayout {
    protected Handler homeHandler;

    public HomeSubPage(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(this.provideContentRes(context), (ViewGroup)this, true);
        this.init(content);
    }

    public void presentHandler(Handler handler) {
        this.homeHandler = handler;
    }

    public abstract int provideContentRes(Context var1);

    public abstract void init(View var1);

    public abstract void close();

    public abstract void resume();
}
