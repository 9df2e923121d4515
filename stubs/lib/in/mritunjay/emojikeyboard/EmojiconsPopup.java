// Stand-in for the emoji keyboard's EmojiconsPopup: a popup of emoji plus a backspace key, shown in the soft keyboard's place.
package in.mritunjay.emojikeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class EmojiconsPopup extends PopupWindow {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private final View rootView;
    private final EmojiconGridView grid;
    private OnSoftKeyboardOpenCloseListener keyboardListener;
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private boolean keyboardOpen;
    private boolean pendingShow;

    /** rootView is the screen's root layout: the popup sits at its bottom and watches it for the keyboard. */
    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        Button backspace = new Button(context);
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) backspaceListener.onEmojiconBackspaceClicked(v);
            }
        });
        content.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        grid = new EmojiconGridView(context);
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (250 * context.getResources().getDisplayMetrics().density));
    }

    /** Watches the root layout: the part of the window hidden at the bottom is taken as the keyboard, and its height as the popup's. */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int hidden = rootView.getRootView().getHeight() - visible.bottom;
                // a hidden strip smaller than this is a navigation bar, not a keyboard
                if (hidden > 100 * rootView.getResources().getDisplayMetrics().density) {
                    setHeight(hidden);
                    if (!keyboardOpen) {
                        keyboardOpen = true;
                        if (keyboardListener != null) keyboardListener.onKeyboardOpen(hidden);
                    }
                    if (pendingShow) {
                        pendingShow = false;
                        showAtBottom();
                    }
                } else if (keyboardOpen) {
                    keyboardOpen = false;
                    if (keyboardListener != null) keyboardListener.onKeyboardClose();
                }
            }
        });
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        keyboardListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        grid.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return keyboardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup as soon as the keyboard opens (at once when it is open already). */
    public void showAtBottomPending() {
        if (keyboardOpen) showAtBottom();
        else pendingShow = true;
    }
}
