/*
 * Stand-in for the Android Support Library's DrawerLayout (not served by any reachable registry):
 * a FrameLayout whose children laid out with gravity start are drawers, shown over the content
 * when open and hidden when closed.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = getDrawer();
        if (drawer != null) drawer.setVisibility(GONE);
    }

    /** The first child laid out with gravity start or left, or null. */
    public View getDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (gravity != -1 && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.LEFT) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        View drawer = getDrawer();
        if (drawer != null && lockMode == LOCK_MODE_LOCKED_OPEN) openDrawer(drawer);
        if (drawer != null && lockMode == LOCK_MODE_LOCKED_CLOSED) closeDrawer(drawer);
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

    public void openDrawer(View drawerView) {
        // Here a drawer locked closed blocks this call, whereas the library's lock modes only stop
        // the user's gestures, and openDrawer still opens a locked drawer.
        if (lockMode == LOCK_MODE_LOCKED_CLOSED || isDrawerOpen(drawerView)) return;
        drawerView.setVisibility(VISIBLE);
        drawerView.bringToFront();
        // Only onDrawerOpened fires here, while the library also reports slide offsets and state
        // changes as the drawer moves.
        if (listener != null) listener.onDrawerOpened(drawerView);
    }

    public void closeDrawer(View drawerView) {
        if (lockMode == LOCK_MODE_LOCKED_OPEN || !isDrawerOpen(drawerView)) return;
        drawerView.setVisibility(GONE);
        if (listener != null) listener.onDrawerClosed(drawerView);
    }
}
