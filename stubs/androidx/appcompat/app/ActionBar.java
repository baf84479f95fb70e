// Stand-in for androidx.appcompat.app.ActionBar: the members used, on the platform action bar
// (the window's, or the one the platform makes for a Toolbar).
package androidx.appcompat.app;

public class ActionBar {
    final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setTitle(int resId) {
        mBar.setTitle(resId);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public int getHeight() {
        return mBar.getHeight();
    }

    public void show() {
        mBar.show();
    }

    public void hide() {
        mBar.hide();
    }
}
