package com.garrero.jimmysbackyardbbq.view.extension;

import android.view.MotionEvent;

import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Default module used to change text color to give the feel of the text being touched
 */
public class TactileTextModule {

    private final static int DEFAULT_TACTILE_DOWN_TIME = 0;
    private final static int DEFAULT_TACTILE_UP_TIME = 0;

    //instance variables

    private int tactileColor;
    private int idleColor;
    private ObjectAnimator currentAnimator;
    private boolean isAutoTactile = false;
    private int tactileDownTime;
    private int tactileUpTime;
    private boolean isActive = true;
    private TactileTextExtension parent;

    //constructor

    /**
     * @param parent Parent view.
     */
    public TactileTextModule(TactileTextExtension parent){
        //constructor
        this.parent = parent;
        tactileDownTime = DEFAULT_TACTILE_DOWN_TIME;
        tactileUpTime = DEFAULT_TACTILE_UP_TIME;
    }

    public void onTouchEvent(MotionEvent motionEvent){
        if (isAutoTactile && isActive){
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                touch();
            }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                release();
            }
        }
    }

    /**
     * Utility used to clear the current animation in case of state change.
     */
    public void clearCurrentAnimator() {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
    }

    /**
     * Tactile-ize button by changing text color
     */
    public void touch(){
        if (isActive){
            clearCurrentAnimator();
            if(tactileDownTime > 0) {
                currentAnimator = AnimUtil.animateViewColor("textColor", parent.getTextColor(), tactileColor, parent, tactileDownTime);
            }else{
                parent.setTextColor(tactileColor);
            }
        }
    }

    /**
     * Revert button to normal state by changing text color to its original color
     */
    public void release(){
        if (isActive){
            clearCurrentAnimator();
            if(tactileUpTime > 0) {
                currentAnimator = AnimUtil.animateViewColor("textColor", parent.getTextColor(), idleColor, parent, tactileUpTime);
            }else{
                parent.setTextColor(idleColor);
            }
        }
    }

    //getters and setters

    /**
     * @return the duration of time to take to get into the tactile state
     */
    public int getTactileDownTime() {
        return tactileDownTime;
    }

    /**
     * @param tactileDownTime the duration of time to take to get into the tactile state
     */
    public void setTactileDownTime(int tactileDownTime) {
        this.tactileDownTime = tactileDownTime;
    }

    /**
     * @return the duration of time to take to revert back to the idle state.
     */
    public int getTactileUpTime() {
        return tactileUpTime;
    }

    /**
     * @param tactileUpTime the duration of time to take to revert back to the idle state.
     */
    public void setTactileUpTime(int tactileUpTime) {
        this.tactileUpTime = tactileUpTime;
    }

    /**
     * @return The idle color of the text
     */
    public int getIdleColor() {
        return idleColor;
    }

    /**
     * @param idleColor The normal state of the text
     */
    public void setIdleColor(int idleColor) {
        this.idleColor = idleColor;
    }

    /**
     * @return The tactile color of the text
     */
    public int getTactileColor() {
        return tactileColor;
    }

    /**
     * @param tactileColor The tactile state of the text
     */
    public void setTactileColor(int tactileColor) {
        this.tactileColor = tactileColor;
    }

    /**
     * @return get whether the textview should change color on touch - this is false by default. Set explicitly if you don't want your own touch handler
     */
    public boolean isAutoTactile() {
        return isAutoTactile;
    }

    /**
     * @param isAutoTactile set whether the textview should change color on touch - this is false by default. Set explicitly if you don't want your own touch handler
     */
    public void setAutoTactile(boolean isAutoTactile) {
        this.isAutoTactile = isAutoTactile;
    }

    /**
     * @return Whether the module is active
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * @param isActive Whether the module is active. If set to false, touches are ignored by this module
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }
}
