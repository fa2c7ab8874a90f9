/*
 * Turns an existing view into a screen with a slide-out side menu. The constructor lifts the base
 * view out of its parent and wraps it in a container. That container also holds the sidebar, a
 * snapshot image and an optional darkening cover, and it goes back at the base's old index.
 * Horizontal drags on the container move every layer by a fraction of the sidebar width. On
 * release the drawer settles at the halfway mark or, after a fast swipe, finishes in the swipe's
 * direction through property animators. Opening swaps the live content for a rounded-corner bitmap
 * of it, unless buffering is turned off, and closing restores the live content once the sidebar is
 * back at its hidden position.
 */
package com.garrero.jimmysbackyardbbq.view.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.ImageKeys;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.CNMath;
import com.garrero.jimmysbackyardbbq.util.DisplayUtil;
import com.garrero.jimmysbackyardbbq.util.ImageHelper;
import com.garrero.jimmysbackyardbbq.util.ImageResourceDimens;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class SideBarModule {

	private LayoutInflater inflater;
	private Context context;
	private View base;
	private ViewGroup contentContainer;
	private ViewGroup sidebarContainer;
	private ViewGroup sidebar;
	/**
	 * Root that replaces base in the view hierarchy; its children are sidebarContainer,
	 * contentContainer, bufferedScreen and, with darken, darkenCover, added in that order.
	 */
	private SideBarContainer screenContainer;
	private LayoutModule layoutModule;
	/**
	 * Checked first in the touch listener; while true each touch is declined by returning false,
	 * so it reaches other handlers.
	 */
	protected boolean isLocked;
	/**
	 * Sidebar translationX when hidden; setMainContent sets it to minus the sidebar width in
	 * pixels, so the drawer sits fully left of its slot.
	 */
	private float closedTargetX = 0;
	/**
	 * Sidebar translationX when fully shown; it is private and never assigned after this, so it
	 * stays 0.
	 */
	private float openedTargetX = 0;
	/**
	 * Travel between the two targets, equal to the sidebar width in pixels; every drag delta and
	 * open/closed fraction is divided by it. Example: a width of 420 px gives xRange 420, so a 42
	 * px drag moves 0.1 of the way.
	 */
	private float xRange = 0;
	/**
	 * bufferedScreen displays currentScreen, a bitmap drawn from contentContainer through the
	 * reused buffer canvas.
	 */
	private ImageView bufferedScreen;
	private Canvas buffer;
	private Bitmap currentScreen;
	private SideBarState sidebarState = SideBarState.CLOSED;
	private OnBufferScreenListener onBufferScreenListener;
	/**
	 * When true, the live content is hidden while the drawer is out and only its snapshot is moved
	 * and scaled; when false, contentContainer itself is animated alongside the snapshot.
	 */
	private boolean bufferMainScreenOnSideBarPullOut = true;
	/**
	 * When true, moving layers also fade from alpha 1 toward TARGET_ALPHA as the drawer opens.
	 */
	private boolean alphaOut = true;
	private View darkenCover;
	/**
	 * Set once by the constructor; decides whether darkenCover is created and animated at all.
	 */
	private boolean darken = false;
	private int darkenColor = 0x77000000;
	/**
	 * Animators started by open and close, kept so a new drag or animation can cancel whatever is
	 * still running.
	 */
	private ArrayList<ObjectAnimator> animators;
	/**
	 * Whether the last row added was the selected one, so that no divider is placed directly
	 * before or after a selected row.
	 */
	private boolean lastWasSelected;
	
	/**
	 * Width fraction handed to layoutModule for the sidebar; closedTargetX is also derived from it
	 * through calcWidthPixels.
	 */
	public static final float SIDEBAR_WIDTH_RATIO = 0.6546875f;
	/** Ratios of side bar **/ 
	private static final float LOGO_MARGIN_TOP = 0.045620438f;
	private static final float LOGO_MARGIN_BOTTOM = 0.018248174f; 
	public static final float ITEM_HEIGHT_RATIO = 0.1149635f;
	private static final float ITEM_LINE_WIDTH = 0.56875f;
	private static final float ITEM_LINE_LEFT = 0.03125f;
	private static final float ITEM_TEXT_RATIO = 0.045620438f;
	private static final float LOGO_HEIGHT_RATIO = 0.10675182f;
	private static final float LOGO_WIDTH_RATIO = 0.4203125f;
	
	
	/**
	 * Closed and open scales of the moved layers: 1 when closed, 0.9 when open; with alphaOut
	 * their alpha drops to TARGET_ALPHA.
	 */
	private final static float CLOSED_TARGET_SCALE_X = 1f;
	private final static float CLOSED_TARGET_SCALE_Y = 1f;
	private final static float OPENED_TARGET_SCALE_X = 0.9f;
	private final static float OPENED_TARGET_SCALE_Y = 0.9f;
	private final static float TARGET_ALPHA = 0.6f;
	
	/**
	 * Milliseconds for a full-length open or close; shorter remaining travel gets a proportional
	 * share.
	 */
	private final static int SIDE_DRAWER_TRANSITION_TIME = 300;
	/**
	 * Fraction open at or above which a slow release snaps open rather than closed.
	 */
	private final static float OPEN_THRESHOLD = 0.5f;
	/**
	 * Fraction of the screen width per second that the averaged drag speed must exceed to count as
	 * a fling; e.g. a 1080 px wide screen gives 216 px/s.
	 */
	private final static float VELOCITY_PERCENTAGE = 0.2f;

	/**
	 * base must already have a parent, because setMainContent swaps it out of that parent; all
	 * wrapping and gesture setup happen in this constructor.
	 */
	public SideBarModule(Context context, LayoutInflater inflater, LayoutModule layoutModule, View base, boolean darken) {
		this.context = context;
		this.inflater = inflater;
		this.base = base;
		this.layoutModule = layoutModule;
		this.darken = darken;
		animators = new ArrayList<ObjectAnimator>();	
		
		setMainContent();
	}
	
	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	
	/**
	 * Builds the wrapper hierarchy, prepares the logo, moves base into contentContainer and
	 * computes the drawer's travel before wiring touch handling; size-dependent work is deferred
	 * through layoutModule.onReady callbacks.
	 */
	private void setMainContent() {
		screenContainer = new SideBarContainer(context, this);
		contentContainer = new RelativeLayout(context);
		sidebarContainer = new RelativeLayout(context);
		bufferedScreen = new ImageView(context);
		
		screenContainer.addView(sidebarContainer);
		screenContainer.addView(contentContainer);
		screenContainer.addView(bufferedScreen);
		
		// The cover starts fully transparent and only fades in while the drawer opens; its
		// background colour's own alpha sets how dark it gets at view alpha 1.
		if (darken) {
			darkenCover = new View(context);
			darkenCover.setClickable(false);
			screenContainer.addView(darkenCover);
			
			ViewHelper.setAlpha(darkenCover, 0);
			
			layoutModule.onReady(new SimpleCallback() {
				
				@Override
				public void call() {
					// Sized once the container has a size: two pixels larger in each direction and
					// centred, so it overhangs every edge by one pixel.
					darkenCover.getLayoutParams().height = screenContainer.getHeight() + 2;
					darkenCover.getLayoutParams().width = screenContainer.getWidth() + 2;
					
					((RelativeLayout.LayoutParams) darkenCover.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
					darkenCover.requestLayout();
				}
				
			});
			
			darkenCover.setBackgroundColor(darkenColor);
		}
		
		// Both start hidden; setOpeningState shows them and setClosedState hides them again.
		bufferedScreen.setVisibility(View.GONE);
		sidebarContainer.setVisibility(View.GONE);
		
		ViewUtil.makeLayoutFillParent(contentContainer);
		ViewUtil.makeLayoutWrapContent(sidebarContainer);
		ViewUtil.makeLayoutFillParent(bufferedScreen);
		
		sidebar = (ViewGroup) inflater.inflate(R.layout.sidebar_layout, sidebarContainer, false);
		// Setup background logo (for sidebar)
		final ImageView logo = (ImageView) sidebar.findViewById(R.id.sb_title);
		
		// The whitespace-cropped logo is built once and kept in the application image cache, so
		// later instances reuse it; if nothing is cached but the layout already gave the view a
		// drawable, that drawable stays.
		if (GarreRoApplication.getImageCache().get(ImageKeys.CROPED_LOGO) != null) {
			logo.setImageBitmap(GarreRoApplication.getImageCache().get(ImageKeys.CROPED_LOGO));
		} else if (logo.getDrawable() == null) {
			Bitmap originalLogo = ((BitmapDrawable) ResourceUtil.getDrawable(R.drawable.logo)).getBitmap();
			Bitmap croped = ImageHelper.cropVerticalWhitesapce(originalLogo);
			
			logo.setImageBitmap(croped);
			// cache the cropped version
			GarreRoApplication.getImageCache().put(ImageKeys.CROPED_LOGO, croped);
		}
		
		layoutModule.onReady(new SimpleCallback() {
			
			@Override
			public void call() {
				// Height follows the logo's height/width ratio at the given width fraction, read
				// from the bitmap when there is one and otherwise from the resource's bounds.
				// Example: a 400x100 logo gives 0.25, so the height is a quarter of the laid-out
				// width.
				float aspectRatio;
				
				if (logo.getDrawable() instanceof BitmapDrawable) {
					Bitmap image = ((BitmapDrawable) logo.getDrawable()).getBitmap();
					
					aspectRatio = ((float) image.getHeight()) / ((float) image.getWidth());
				} else {
					BitmapFactory.Options options = ImageResourceDimens.getDimensions(R.drawable.logo);
					
					aspectRatio = ((float) options.outHeight) / ((float) options.outWidth);
				}
				layoutModule.layoutHeightFromWidthAspectRatio(logo, aspectRatio, LOGO_WIDTH_RATIO);
				layoutModule.layoutWidth(logo, LOGO_WIDTH_RATIO);
				layoutModule.layoutMarginTop(logo, LOGO_MARGIN_TOP);
				layoutModule.layoutMarginBottom(logo, LOGO_MARGIN_BOTTOM);
				layoutModule.layoutWidth(sidebar, SIDEBAR_WIDTH_RATIO);
			}
			
		});
		
		sidebarContainer.addView(sidebar);
		
		// screenContainer takes base's exact child index so siblings keep their order, and base
		// then lives inside contentContainer.
		ViewGroup baseParent = (ViewGroup) base.getParent();
		int baseIndex = baseParent.indexOfChild(base);
		
		baseParent.removeView(base);
		contentContainer.addView(base);
		baseParent.addView(screenContainer, baseIndex);
		
		//ensure that the background is at the right level.
		Drawable baseBackground = base.getBackground();
		// With its background removed, base no longer paints it as part of contentContainer or its
		// snapshot; screenContainer paints it instead.
		ViewUtil.setBackground(base, null);
		ViewUtil.setBackground(screenContainer, baseBackground);
		
		// The closed position lies one sidebar width off screen
		closedTargetX = -(layoutModule.calcWidthPixels(SIDEBAR_WIDTH_RATIO));
		
		ViewHelper.setTranslationX(sidebarContainer, closedTargetX);
		
		// openedTargetX is 0, so xRange is simply the sidebar width in pixels.
		xRange = Math.abs(openedTargetX - closedTargetX);
		
		setupGesture();
	}
	
	/**
	 * Inflates a row into sb_items with a highlight when selected, an optional custom view,
	 * tactile feedback and the click listener; rows appear in call order and their sizes are
	 * applied once layoutModule is ready.
	 */
	public void addSidebarOption(String name, View.OnClickListener listener, boolean selected, View customView) {
		ViewGroup sideBarOption = (ViewGroup) inflater.inflate(R.layout.sidebar_item, sidebar, false);
		ViewGroup itemsGroup = (ViewGroup) sidebar.findViewById(R.id.sb_items);
		View line = null;
		
		if (selected) {
			float radius = context.getResources().getDimension(R.dimen.base_corner_radius);
			// Radii come in x/y pairs clockwise from top-left, so only the right-hand corners of
			// the selected row's background are rounded.
			float[] outerR = new float[] { 0, 0, radius, radius, radius, radius, 0, 0 };
			
			RoundRectShape shape = new RoundRectShape(outerR, null, null);
			ShapeDrawable drawable = new ShapeDrawable(shape);
			
			drawable.getPaint().setColor(context.getResources().getColor(R.color.app_color));
			ViewUtil.setBackground(sideBarOption, drawable);
		}
		
		final CNTextView text =  (CNTextView) sideBarOption.findViewById(R.id.sidebar_item_text);
		
		// Pinned to the right edge and centred vertically; the cast needs the row's root to give
		// RelativeLayout params.
		if (customView != null) {
			sideBarOption.addView(customView);
			
			((RelativeLayout.LayoutParams) customView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			((RelativeLayout.LayoutParams) customView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		TactileUtil.setupTactileButton(sideBarOption, sideBarOption, TactileColors.HIT_LIGHT, false, true, true, false);
		
		// A one-pixel divider goes before the new row only when rows already exist and neither
		// this row nor the previous one is selected. Example: rows A, B (selected), C get no
		// divider at all.
		if (itemsGroup.getChildCount() > 0 && !selected && !lastWasSelected) {
			line = new View(GarreRoApplication.getAppContext());
			line.setBackgroundColor(0x44FFFFFF);
			
			itemsGroup.addView(line);
			
			line.getLayoutParams().height = 1;
		}
		
		// Copied into a final local so the ready callback can reach it.
		final View line2 = line;
		
		layoutModule.onReady(new SimpleCallback() {

			@Override
			public void call() {
				layoutModule.layoutTextSize(text, ITEM_TEXT_RATIO);
				layoutModule.layoutPaddingLeft(text, 0.0625f);
				layoutModule.layoutHeight(sideBarOption, ITEM_HEIGHT_RATIO);
				
				if (line2 != null) {
					layoutModule.layoutWidth(line2, ITEM_LINE_WIDTH);
					layoutModule.layoutMarginLeft(line2, ITEM_LINE_LEFT);
				}
				
			}
			
		});
		text.setText(name);
		// The text takes no clicks itself, so taps fall through to the row's listener.
		text.setClickable(false);
		
		sideBarOption.setOnClickListener(listener);
		
		itemsGroup.addView(sideBarOption);
		
		// Remembered for the next call's divider decision; a selected row also switches to the
		// bold font.
		if (!selected) {
			lastWasSelected = false;
		} else {
			lastWasSelected = true;
			
			text.setCustomTypeface(CustomFonts.BERNINOSANS_COMPRESSED_BOLD);
		}
	}
	
	public void clearSidebarOptions() {
		((ViewGroup) sidebar.findViewById(R.id.sb_items)).removeAllViews();
	}
	
	/**
	 * Draws contentContainer into currentScreen and rounds its corners. The listener runs first so
	 * it can prepare the content before capture. The bitmap is sized from contentContainer on the
	 * first call only and is reused after that.
	 */
	private void bufferScreen() {
		if (onBufferScreenListener != null) {
			onBufferScreenListener.onBufferScreen();
		}
		
		if(buffer == null){
			 buffer = new Canvas();
		}
		
		if (currentScreen == null) {
			currentScreen = Bitmap.createBitmap(contentContainer.getWidth(), contentContainer.getHeight(), Bitmap.Config.ARGB_8888);
			buffer.setBitmap(currentScreen);
		} else {
			buffer.setBitmap(currentScreen);
			// Clearing drops the previous capture's pixels, which draw would otherwise paint over.
			buffer.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}
		
		contentContainer.draw(buffer);
		
		float radius = context.getResources().getDimension(R.dimen.base_corner_radius);
		currentScreen = ImageHelper.getRoundedCornerBitmap(currentScreen, radius, radius, radius, radius);
	}
	
	/**
	 * Taps on the snapshot close an open drawer, while drags on the root move it and a release
	 * finishes it; both thresholds are computed once here.
	 */
	private void setupGesture() {
		bufferedScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sidebarState == SideBarState.OPEN) {
					closeSideBar();
				}
			}
			
		});
		float velocityThreshold = DisplayUtil.getScreenSize().x * VELOCITY_PERCENTAGE;
		float touchSlop = screenContainer.getMovementThreshold();
		
		screenContainer.setOnTouchListener(new View.OnTouchListener() {
			
			// Per-gesture tracking; needsReset makes the first move event of each gesture restart
			// these values.
			private float lastX;
			private long lastTime;
			private float velocity;
			private float velocitySum;
			private float velocitySamples;
			private float deltaTime;
			
			private boolean needsReset = true;
			private float amountMoved;
			private boolean isFling = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isLocked()) {
					return false;
				}
				
				// A drag is followed only while the drawer is open or when the press began where
				// screenContainer.touchWentDownInsideThreshold accepts it.
				if (event.getAction() == MotionEvent.ACTION_MOVE && (isOpen() || screenContainer.touchWentDownInsideThreshold())) {
					if (needsReset) {
						needsReset = false;
						lastX = event.getX();
						lastTime = event.getEventTime();
						this.amountMoved = 0;
						this.velocitySum = 0;
						velocitySamples = 0;
						velocity = 0;
					}
					
					// Speed of this step in px/s, averaged over the steps that had a nonzero
					// speed. Example: 30 px in 16 ms gives 30 / 0.016 = 1875 px/s.
					float xDif = event.getX() - lastX;
					float gestureVelocity = 0;
					deltaTime = event.getEventTime() - lastTime;
					
					if (xDif != 0 && deltaTime != 0) {
						// milliseconds to seconds
						float time = deltaTime / 1000f;
						
						gestureVelocity = xDif / time;
					}
					
					if (gestureVelocity != 0) {
						this.velocitySum += gestureVelocity;
						this.velocitySamples++;
						
						velocity = velocitySum / velocitySamples;
					}
					
					amountMoved += xDif;
					
					// Once total travel exceeds the slop, each further step moves the drawer and
					// re-judges fling against the current average, so the last such step decides.
					if (Math.abs(amountMoved) > touchSlop && xDif != 0) {
						if (Math.abs(velocity) > velocityThreshold) {
							//this gesture was a fling
							isFling = true;
						} else {
							//slow pan
							isFling = false;
						}
						//pass the difference to the translateDiff method
						translateDiff(xDif);
					}
					
					// Updated on every move, even under the slop, so each step measures only its
					// own delta.
					lastX = event.getX();
					lastTime = event.getEventTime();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A fling finishes in the direction of the averaged speed, opening when
					// rightward and closing otherwise; a slow release settles at the halfway mark.
					if (!isFling) {
						settleSidebar();
					} else {
						//fling settle with prior velocity
						if (velocity > 0) {
							openSideBar();
						} else {
							closeSideBar();
						}
					}
					
					// Clearing both lets the next gesture start fresh.
					isFling = false;
					needsReset = true;
				}
				
				// Every event is consumed while unlocked, including moves that never started a
				// drag.
				return true;
			}
			
		});
	}
	
	/**
	 * Turns a pixel delta into a fraction of the travel; e.g. with xRange 420, a -84 px drag
	 * passes -0.2, toward closed.
	 */
	private void translateDiff(float xDiff) {
		if (xDiff != 0) {
			setOpenedSideBar(xDiff / xRange);
		}
	}
	
	private void settleSidebar() {
		// Example: with xRange 420 and the sidebar at translationX -168, it is 252 / 420 = 0.6
		// open, so it opens.
		if (getPercentageOpen() >= OPEN_THRESHOLD) {
			openSideBar();
		} else {
			closeSideBar();
		}
	}
	
	/**
	 * Distance from the hidden position as a fraction of the travel: 0 when closed, 1 when open.
	 */
	private float getPercentageOpen() {
		return Math.abs(closedTargetX - ViewHelper.getTranslationX(sidebarContainer)) / xRange;
	}
	
	/**
	 * Travel still left to open, as a fraction: 1 when closed, 0 when open; it scales the open
	 * duration.
	 */
	private float getPercentageClosed() {
		return Math.abs(ViewHelper.getTranslationX(sidebarContainer) - openedTargetX) / xRange;
	}
	
	/**
	 * How far the content slides at full open. With openedTargetX above closedTargetX this is 0.9
	 * of the travel, e.g. 420 × 0.9 = 378 px.
	 */
	private float getDistanceToMoveOutContent() {
		if (openedTargetX > closedTargetX) {
			return xRange * OPENED_TARGET_SCALE_X;
		} else {
			return CNMath.inverse(xRange) * OPENED_TARGET_SCALE_X;
		}
	}
	
	/**
	 * Sidebar translation that closing animates to; openSideBar multiplies it by 1 - percentage,
	 * which gives 0, the open position, at percentage 1.
	 */
	private float getDistanceToMoveOutSidebar() {
		if (openedTargetX > closedTargetX) {
			return CNMath.inverse(xRange);
		} else {
			return xRange;
		}
	}
	
	/**
	 * Walks backwards and rechecks the size because cancelling an animator can fire its end
	 * listener, which calls this method again and removes entries mid-loop.
	 */
	private void cancelAnimators() {
		for (int i = animators.size() - 1; i >= 0; --i) {
			if (animators.size() > i) {
				cancelAnimator(animators.get(i));
			}
		}
	}
	
	/**
	 * Removes the animator from the list whether or not it was running.
	 */
	private void cancelAnimator(Animator animator) {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
		
		animators.remove(animator);
	}
	
	/**
	 * Applies one drag step. It flips to the open state, capturing the snapshot on the first step,
	 * and stops running animations so they don't fight the finger. It then moves each layer by the
	 * same fraction. The final check restores the closed state if the step lands exactly on the
	 * hidden position.
	 */
	private void setOpenedSideBar(float percentage) {
		setOpeningState();
		cancelAnimators();
		
		if (!bufferMainScreenOnSideBarPullOut) {
			setPosition(contentContainer, percentage);
		}
		
		if (this.darken) {
			// The cover is positioned before bufferedScreen, so it starts from bufferedScreen's
			// pre-step values, the same ones bufferedScreen uses below; its alpha is then
			// recomputed from its own value toward 1.
			setPosition(darkenCover, percentage);
			
			float darkenAlpha = ViewHelper.getAlpha(darkenCover);
			
			ViewHelper.setAlpha(darkenCover, CNMath.addPerecentageOfRange(darkenAlpha, 0, 1, percentage));
		}
		
		setPosition(bufferedScreen, percentage);
		
		float slideX = ViewHelper.getTranslationX(sidebarContainer);
		ViewHelper.setTranslationX(sidebarContainer, CNMath.addPerecentageOfRange(slideX, closedTargetX, openedTargetX, percentage));
		
		setClosedState();
	}
	
	/**
	 * Moves the view by percentage along the closed-to-open path of alpha, scale and translation,
	 * starting from bufferedScreen's current values rather than its own, so each layer tracks the
	 * snapshot.
	 */
	private void setPosition(View view, float percentage) {
		if (alphaOut) {
			float viewAlpha = ViewHelper.getAlpha(bufferedScreen);
			ViewHelper.setAlpha(view, CNMath.addPerecentageOfRange(viewAlpha, 1, TARGET_ALPHA, percentage));
		}
		
		float viewScaleX = ViewHelper.getScaleX(bufferedScreen);
		ViewHelper.setScaleX(view, CNMath.addPerecentageOfRange(viewScaleX, CLOSED_TARGET_SCALE_X, OPENED_TARGET_SCALE_X, percentage));
		
		float viewScaleY = ViewHelper.getScaleY(bufferedScreen);
		ViewHelper.setScaleY(view, CNMath.addPerecentageOfRange(viewScaleY, CLOSED_TARGET_SCALE_Y, OPENED_TARGET_SCALE_Y, percentage));
		
		float viewX = ViewHelper.getTranslationX(bufferedScreen);
		float distance = getDistanceToMoveOutContent();
		ViewHelper.setTranslationX(view, CNMath.addPerecentageOfRange(viewX, 0, distance, percentage));
	}
	
	/**
	 * Duration is proportional to the travel left; e.g. a half-open drawer gets 0.5 × 300 = 150
	 * ms.
	 */
	public void openSideBar() {
		openSideBar(1, (long) (getPercentageClosed() * SIDE_DRAWER_TRANSITION_TIME));
	}
	
	/**
	 * Animates the view's scale, translation and, with alphaOut, alpha toward the open values; the
	 * translation target is getDistanceToMoveOutContent() × percentage. Each animator goes into
	 * animators so a later drag or close can cancel it.
	 */
	private void animateOpenView(View view, float percentage, long duration) {
		ObjectAnimator animX;
		ObjectAnimator animY;
		ObjectAnimator translate;
		
		animX = ObjectAnimator.ofFloat(view, "scaleX", CNMath.getTarget(CLOSED_TARGET_SCALE_X, OPENED_TARGET_SCALE_X, percentage));
		animY = ObjectAnimator.ofFloat(view, "scaleY", CNMath.getTarget(CLOSED_TARGET_SCALE_Y, OPENED_TARGET_SCALE_Y, percentage));
		translate = ObjectAnimator.ofFloat(view, "translationX", getDistanceToMoveOutContent() * percentage);

		
		animX.setDuration(duration);
		animY.setDuration(duration);
		translate.setDuration(duration);
		
		animX.start();
		animY.start();
		translate.start();
		
		if (alphaOut) {
			animators.add(AnimUtil.animateAlpha(view, TARGET_ALPHA, duration));
		}
		
		animators.add(animX);
		animators.add(animY);
		animators.add(translate);
	}
	
	private void openSideBar(float passedElapsedPercentage, long duration) {
		// State and snapshot are set up before any animation starts, so the animations move the
		// captured image instead of the live content.
		setOpeningState();
		cancelAnimators();
		
		if (!bufferMainScreenOnSideBarPullOut) {
			animateOpenView(contentContainer, passedElapsedPercentage, duration);
		}
		
		if (darken) {
			animateOpenView(darkenCover, passedElapsedPercentage, duration);
			animators.add(AnimUtil.animateAlpha(darkenCover, 1, duration));
		}
		
		animateOpenView(bufferedScreen, passedElapsedPercentage, duration);
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(sidebarContainer, "translationX", getDistanceToMoveOutSidebar() * (1 - passedElapsedPercentage));
		
		animator.setDuration(duration);
		animator.start();
		
		// When the sidebar animation ends, the list is cleared of the other animators too, which
		// share its duration.
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animator) {
				cancelAnimators();
			}
			
		});
		
		animators.add(animator);
	}
	
	private void setOpeningState() {
		if (sidebarState != SideBarState.OPEN) {
			sidebarState = SideBarState.OPEN;
			
			if (bufferMainScreenOnSideBarPullOut) {
				bufferScreen();
				contentContainer.setVisibility(View.GONE);
				
				bufferedScreen.setImageBitmap(currentScreen);
			}
			
			bufferedScreen.setVisibility(View.VISIBLE);
			sidebarContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void closeSideBar() {
		// Example: at 0.25 open, the close takes 0.25 × 300 = 75 ms.
		closeSideBar(1, (long) (getPercentageOpen() * SIDE_DRAWER_TRANSITION_TIME));
	}
	
	/**
	 * Mirror of animateOpenView: scale, translation and, with alphaOut, alpha head back toward the
	 * closed values.
	 */
	private void animateCloseView(View view, float percentage, long duration) {
		ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", CNMath.getTarget(OPENED_TARGET_SCALE_X, CLOSED_TARGET_SCALE_X, percentage));
		ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", CNMath.getTarget(OPENED_TARGET_SCALE_Y, CLOSED_TARGET_SCALE_Y, percentage));
		ObjectAnimator translate = ObjectAnimator.ofFloat(view ,"translationX", (getDistanceToMoveOutContent() * (1 - percentage)));
		
		animX.setDuration(duration);
		animY.setDuration(duration);
		translate.setDuration(duration);
		
		animX.start();
		animY.start();
		translate.start();
		
		animators.add(animX);
		animators.add(animY);
		animators.add(translate);
		
		if (alphaOut) {
			animators.add(AnimUtil.animateAlpha(view, 1, duration));
		}
	}
	
	/**
	 * Unlike opening, the state stays OPEN until the sidebar animation ends; only then does
	 * setClosedState hide the snapshot and sidebar and show the live content.
	 */
	private void closeSideBar(float passedElapsedPercentage, long duration) {
		cancelAnimators();
		
		if (!bufferMainScreenOnSideBarPullOut) {
			animateCloseView(contentContainer, passedElapsedPercentage, duration);
		}
		
		if (darken) {
			animateCloseView(darkenCover, passedElapsedPercentage, duration);
			animators.add(AnimUtil.animateAlpha(darkenCover, 0, duration));
		}
		
		animateCloseView(bufferedScreen, passedElapsedPercentage, duration);
		
		ObjectAnimator animator = ObjectAnimator.ofFloat(sidebarContainer, "translationX", getDistanceToMoveOutSidebar() * passedElapsedPercentage);
		animator.setDuration(duration);
		animator.start();
		
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animator) {
				setClosedState();
				cancelAnimators();
			}
			
		});
		
		animators.add(animator);
	}
	
	private void setClosedState() {
		// Exact float comparison: the reset happens only when the sidebar sits precisely at
		// closedTargetX, so a drag that stops short keeps the open state and its snapshot.
		if (ViewHelper.getTranslationX(sidebarContainer) == closedTargetX) {
			sidebarState = SideBarState.CLOSED;
			sidebarContainer.setVisibility(View.GONE);
			bufferedScreen.setVisibility(View.GONE);
			
			contentContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the root that now sits where base used to be.
	 */
	public ViewGroup getMainView() {
		return screenContainer;
	}
	
	public ViewGroup getContentView() {
		return contentContainer;
	}
	
	public ViewGroup getSideBarView() {
		return sidebarContainer;
	}
	
	public boolean isOpen() {
		return sidebarState == SideBarState.OPEN;
	}
	
	public void setOnBufferScreenListener(
			OnBufferScreenListener onBufferScreenListener) {
		this.onBufferScreenListener = onBufferScreenListener;
	}
	
	/**
	 * Called at the start of every snapshot capture, before contentContainer is drawn.
	 */
	public interface OnBufferScreenListener {
		void onBufferScreen();
	}

	private enum SideBarState { 
		CLOSED, 
		OPEN;
	}
	
	public boolean isBufferMainScreenOnSideBarPullOut() {
		return bufferMainScreenOnSideBarPullOut;
	}

	/**
	 * Read at every open and drag step, so a change takes effect from the next one.
	 */
	public void setBufferMainScreenOnSideBarPullOut(
			boolean bufferMainScreenOnSideBarPullOut) {
		this.bufferMainScreenOnSideBarPullOut = bufferMainScreenOnSideBarPullOut;
	}

	public boolean isAlphaOut() {
		return alphaOut;
	}

	public void setAlphaOut(boolean alphaOut) {
		this.alphaOut = alphaOut;
	}

	/**
	 * Closes with zero duration; the end listener still runs setClosedState.
	 */
	public void snapToClosed() {
		closeSideBar(1, 0);
	}
}
