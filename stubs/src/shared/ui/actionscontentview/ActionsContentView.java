/*
 * Stand-in for the ActionsContentView library (outside code that can't be had here): a side menu
 * ("actions") shown over the content. Only the members that the app calls.
 */
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ActionsContentView extends FrameLayout {

    private View actions;
    private int swipingType;

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The layout gives two children: the actions (menu) first, then the content. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actions = getChildAt(0);
        actions.setVisibility(GONE);
        // Drawn last, so the menu lies over the content.
        actions.bringToFront();
    }

    /**
     * Shows the menu at once, over the content, while the library's view scrolls the content aside
     * to reveal the actions behind it.
     */
    public void showActions() {
        actions.setVisibility(VISIBLE);
    }

    public void showContent() {
        actions.setVisibility(GONE);
    }

    public boolean isActionsShown() {
        return actions.getVisibility() == VISIBLE;
    }

    /** 0: no swiping. The type is kept; this stand-in opens the menu only through showActions. */
    public void setSwipingType(int type) {
        swipingType = type;
    }
}
