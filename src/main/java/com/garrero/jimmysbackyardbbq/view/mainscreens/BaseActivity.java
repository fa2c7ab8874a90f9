package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.DashedTitle;
import com.garrero.jimmysbackyardbbq.view.customdraw.WavyDivider;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModuleInterface;

import java.util.ArrayList;

/**
 * The base of every screen: a title bar (left button, dashed title, right
 * button) above a wavy divider, and the content area the screens inflate
 * their layouts into. Layout sizes are ratios of the screen, applied through
 * the {@link LayoutModule} once the base view has been laid out.
 *
 */
public abstract class BaseActivity extends FragmentActivity implements LayoutModuleInterface {
    /**
     * Each ratio is a fraction of the screen, turned into pixels by the layout module once it
     * knows the base height; 0.09 of an 800 px height gives a 72 px title bar.
     */
    private static final float TITLE_HEIGHT_RATIO = 0.09f;
    // small enough for the hub's "Jimmy's Backyard BBQ" to fit on one line beside the menu button
    private static final float TITLE_TEXT_SIZE_RATIO = 0.03f;
    private static final float TITLE_DASH_PAD_RATIO = 0.05f;
    private static final float TITLE_MARGIN_RATIO = 0.15f;
    /**
     * This is 1/128, applied to the title through the layout module's tracking.
     */
    private static final float TITLE_TRACKING_RATIO = 0.0078125f;
    private static final float BUTTON_PAD_RATIO = 0.0625f;

    // the visible frame shrinks by more than this part of the screen when the keyboard shows
    private static final float KEYBOARD_HEIGHT_RATIO = 0.15f;
    private static final long CONTENT_ENTER_TIME = 300L;

    // the cache key of the blurred app background
    private static final String BACKGROUND_KEY = "Background";

    // number of screens of the app that are started; none means the app was left
    private static int startedScreens = 0;

    // app controllers
    protected AppDataController appData;
    protected AppShoppingCartController appCart;
    protected AppCredentialsController appCreds;

    // body areas
    protected View base;
    protected ViewGroup baseContent;
    protected RelativeLayout titleBar;
    protected DashedTitle title;
    protected WavyDivider titleDivider;
    protected View lineDivider;
    protected ViewGroup leftButton;
    protected ViewGroup rightButton;

    // title bar helper
    protected TitleBarConfig config;

    // layout helper
    private LayoutModule layoutModule;

    // double tap guard
    private boolean isLocked;

    /**
     * This is set in onStop and cleared in onStart, so it stays true from the moment the screen
     * stops until it starts again.
     */
    private boolean isInBackground;
    /**
     * This is cleared on every resume, so it only reports a save made after this screen last came
     * to the front.
     */
    private boolean calledOnSaveInstanceState;

    // when this screen was shown, in seconds
    private long startTime;

    /**
     * These are called in the order they were added, each time onCloseApp runs.
     */
    private ArrayList<SimpleCallback> onCloseListeners = new ArrayList<SimpleCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appData = AppDataController.getInstance();
        appCart = AppShoppingCartController.getInstance();
        appCreds = AppCredentialsController.getInstance();

        // The content view must be set before any of the findViewById calls below, or they all
        // return null.
        setContentView(R.layout.base_activity);

        // get views
        base = findViewById(R.id.base);
        baseContent = (ViewGroup) findViewById(R.id.base_content);
        titleBar = (RelativeLayout) findViewById(R.id.base_title_bar);
        title = (DashedTitle) findViewById(R.id.base_title);
        titleDivider = (WavyDivider) findViewById(R.id.base_title_divider);
        lineDivider = findViewById(R.id.base_line_divider);
        leftButton = (ViewGroup) findViewById(R.id.base_left_button);
        rightButton = (ViewGroup) findViewById(R.id.base_right_button);

        config = new TitleBarConfig();

        // the blurred app background, once it has been made
        Bitmap background = GarreRoApplication.getImageCache().get(BACKGROUND_KEY);
        // Until the blurred background has been made and cached, the base keeps the background set
        // in its layout.
        if (background != null) {
            ViewUtil.setBackground(base, new BitmapDrawable(getResources(), background));
        }

        // The time is taken again in onRestart, so getActiveTime counts from the latest return to
        // this screen.
        startTime = getEpoch();

        layoutModule = new LayoutModule(this);
        // The base has no height until its first layout pass, so the module is only set up from
        // that pass.
        base.getViewTreeObserver().addOnGlobalLayoutListener(new BaseLayoutListener(this));
    }

    /**
     * Sizes the title bar and its parts; called once the base view has its
     * height.
     *
     * @param layout
     */
    void layoutElements(LayoutModule layout) {
        // These sizes come from the layout module, so this must only run after the module has been
        // initialized with the base height.
        layout.layoutHeight(titleBar, TITLE_HEIGHT_RATIO);

        layout.layoutPaddingWidth(leftButton, BUTTON_PAD_RATIO);
        layout.layoutPaddingWidth(rightButton, BUTTON_PAD_RATIO);

        title.setTextPadding(layout.calcWidthPixels(TITLE_DASH_PAD_RATIO));
        title.setTextSize(layout.calcHeightPixels(TITLE_TEXT_SIZE_RATIO));
        layout.layoutTracking(title, TITLE_TRACKING_RATIO);
        layout.layoutMarginWidth(title, TITLE_MARGIN_RATIO);
    }

    /**
     * Called after the layout module is initialized and the title bar is laid
     * out; screens size their own views here.
     */
    protected void onLayoutReady() {
    }

    @Override
    public LayoutModule getLayoutModule() {
        return layoutModule;
    }

    /**
     * @return the height the layout module of this screen works with
     */
    public int getBaseContentHeight() {
        // This only holds a real height after the first layout pass, when BaseLayoutListener
        // initializes the module.
        return layoutModule.getHeight();
    }

    public AppDataController getAppData() {
        return appData;
    }

    public AppShoppingCartController getAppCart() {
        return appCart;
    }

    public AppCredentialsController getAppCreds() {
        return appCreds;
    }

    /**
     * Blocks further taps until {@link #unLock()} or the next resume.
     */
    public void lockUp() {
        isLocked = true;
    }

    public void unLock() {
        isLocked = false;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * @return the current time in seconds
     */
    public long getEpoch() {
        // Integer division drops the milliseconds, so 1999 ms counts as 1 s.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * @return the seconds spent on this screen
     */
    public long getActiveTime() {
        return getEpoch() - startTime;
    }

    /**
     * Called when the app is left from this screen.
     */
    protected void onCloseApp() {
        // The listeners are copied first, so a callback that adds or removes a listener does not
        // change the list being looped over.
        for (SimpleCallback callback : new ArrayList<SimpleCallback>(onCloseListeners)) {
            callback.call();
        }
    }

    public void addOnCloseListener(SimpleCallback callback) {
        onCloseListeners.add(callback);
    }

    public void removeOnCloseListener(SimpleCallback callback) {
        onCloseListeners.remove(callback);
    }

    /**
     * @return true while this screen is not visible
     */
    public boolean isInBackground() {
        return isInBackground;
    }

    /**
     * @return true if the state was saved since the last resume, so dialogs
     *         can no longer be shown
     */
    public boolean calledOnSaveInstanceState() {
        return calledOnSaveInstanceState;
    }

    public abstract String getScreenName();

    @Override
    protected void onStart() {
        super.onStart();
        // The counter is shared by all screens. When one screen opens another, Android starts the
        // new one before it stops the old one, so the count only reaches zero when no screen of
        // the app is left started.
        startedScreens++;
        isInBackground = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startTime = getEpoch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that is returned to must take taps again, even if it was locked when it left.
        isLocked = false;
        calledOnSaveInstanceState = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        calledOnSaveInstanceState = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInBackground = true;
        startedScreens--;
        // A configuration change such as a rotation stops this screen and starts it again, so it
        // is not counted as leaving the app.
        if (startedScreens == 0 && !isChangingConfigurations()) {
            onCloseApp();
        }
    }

    /**
     * Slides the content in from the bottom of the screen.
     */
    protected void animateContentEnterBottom() {
        // The content starts one full layout height lower and slides up to its own place.
        AnimUtil.translateY(layoutModule.getHeight(), 0, baseContent, CONTENT_ENTER_TIME);
    }

    /**
     * Slides the content in from the right of the screen.
     */
    protected void animateContentEnterRight() {
        AnimUtil.translateX(layoutModule.getWidth(), 0, baseContent, CONTENT_ENTER_TIME);
    }

    /**
     * Reports when the soft keyboard shows or hides, by watching the height
     * of the visible window frame.
     *
     * @param listener
     */
    protected void setupKeyboardListener(final KeyboardListener listener) {
        // Each call adds a separate listener, and none of them is ever removed.
        base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean isKeyboardShowing = false;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                base.getWindowVisibleDisplayFrame(visibleFrame);

                // With a root height of 800 and a visible frame from 24 to 500: heightDifference
                // is 324, keyboardHeight is 300, and 300 is above 800 × 0.15 = 120, so the
                // keyboard counts as shown.
                int screenHeight = base.getRootView().getHeight();
                int heightDifference = screenHeight - visibleFrame.height();
                int keyboardHeight = screenHeight - visibleFrame.bottom;

                if (keyboardHeight > screenHeight * KEYBOARD_HEIGHT_RATIO) {
                    // Only changes are reported; further layout passes while the keyboard stays up
                    // do not call the listener again.
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                        listener.onKeyboardShow(keyboardHeight, heightDifference);
                    }
                } else if (isKeyboardShowing) {
                    isKeyboardShowing = false;
                    listener.onKeyboardHide();
                }
            }
        });
    }

    public interface KeyboardListener {
        void onKeyboardShow(int keyboardHeight, int screenHeightDifference);

        void onKeyboardHide();
    }

    /**
     * Sets up the title bar: the views and click listeners of its left and
     * right buttons, the title, and the dividers below it.
     */
    protected final class TitleBarConfig {

        /**
         * Only BaseActivity can make this object, and it makes one per screen in onCreate.
         */
        private TitleBarConfig() {
        }

        public View leftButtonInflateView(int layoutId) {
            // The view is inflated without being attached, so it gets the button's layout params.
            // It is then added once, through addLeftButtonView.
            View view = getLayoutInflater().inflate(layoutId, leftButton, false);
            addLeftButtonView(view);
            return view;
        }

        public View rightButtonInflateView(int layoutId) {
            View view = getLayoutInflater().inflate(layoutId, rightButton, false);
            addRightButtonView(view);
            return view;
        }

        public void addLeftButtonView(View view) {
            leftButton.addView(view);
        }

        public void addRightButtonView(View view) {
            rightButton.addView(view);
        }

        public void setLeftButtonClickListener(View.OnClickListener listener) {
            leftButton.setOnClickListener(listener);
        }

        public void setRightButtonClickListener(View.OnClickListener listener) {
            rightButton.setOnClickListener(listener);
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setTitleColor(int color) {
            title.setTextColor(color);
            // The title is custom-drawn, so it is asked to redraw with the new colour.
            title.invalidate();
        }

        public void setDividerVisibility(int visibility) {
            titleDivider.setVisibility(visibility);
        }

        public void setLineDividerVisibility(int visibility) {
            lineDivider.setVisibility(visibility);
        }
    }

    /**
     * This is a static class holding an explicit reference to the screen, instead of an anonymous
     * listener.
     */
    static class BaseLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

        final BaseActivity baseActivity;

        BaseLayoutListener(BaseActivity baseActivity) {
            this.baseActivity = baseActivity;
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so the sizing and onLayoutReady run only for the
            // first layout pass.
            ViewUtil.removeGlobalLayoutListener(baseActivity.base, this);
            // The module must be initialized before layoutElements and onLayoutReady, because both
            // read their sizes from it.
            baseActivity.getLayoutModule().initialize(baseActivity.base.getHeight());
            baseActivity.layoutElements(baseActivity.getLayoutModule());
            baseActivity.onLayoutReady();
        }
    }
}
