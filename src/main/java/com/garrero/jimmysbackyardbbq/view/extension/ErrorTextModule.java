package com.garrero.jimmysbackyardbbq.view.extension;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.PopUpUtil;
import com.garrero.jimmysbackyardbbq.util.animation.AnimUtil;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

/**
 * Module for handling red text on invalid submissions. Injectable into any view
 */
public class ErrorTextModule {
    private final static int TRANSITION_TIME = 300;

    //private variables

    private ErrorTextListener listener;
    private ErrorTextExtension parent;
    private int originalColor;
    private int errorColor;
    private boolean isFirstRun = true;
    private PopupWindow popupWindow;
    private String errorMessage = null;
    private boolean isErrorShowing;
    private int transitionTime;
    private TextWatcher textWatcher;
    private ErrorTextModule controlledModule = null;

    /**
     * @param parent The field this module colors on error
     */
    public ErrorTextModule(ErrorTextExtension parent){
        //constructor
        this.parent = parent;
        transitionTime = TRANSITION_TIME;
        // The layout editor preview can't load app resources, so the lookup is skipped there and
        // errorColor stays 0 until it is set.
        if (!(parent instanceof View && ((View)parent).isInEditMode())){
            errorColor = GarreRoApplication.getAppContext().getResources().getColor(R.color.app_error_color);
        }
    }

    //public methods

    /**
     * @return The error message for this module
     */
    public String getErrorMessage(){
        return errorMessage;
    }

    /**
     * @param newErrorMessage The message to display to the user on error (optional)
     */
    public void setErrorMessage(String newErrorMessage){
        errorMessage = newErrorMessage;
    }

    /**
     * When linked to another ErrorTextExtension, calling showError or removeError on the other field will
     * also affect this one. This is useful for password fields when you have a confirm box.
     * @param module The module to link
     */
    public void linkToOtherField(ErrorTextExtension module){
        module.getErrorTextModule().setControlledModule(this);
    }

    private void setControlledModule(ErrorTextModule controlledModule){
        this.controlledModule = controlledModule;
    }

    /**
     * Animate a value from the currentColor to the error color
     */
    public void addError(){
        //initialize variable if not already done
        if(isFirstRun){
            // The color is captured only on the first error. Later calls would otherwise read the
            // error color back as the original.
            originalColor = parent.getTextColor();
            isFirstRun = false;
        }

        isErrorShowing = true;
        // This always animates from originalColor, even if the field is already showing the error
        // color.
        AnimUtil.animateViewColor("textColor",originalColor, errorColor, parent, transitionTime);
        if(parent instanceof TextView){
            // Any popup from an earlier error is dismissed before it is rebuilt. No popup is made
            // while errorMessage is null.
            createPopupWindow();
            ((TextView)parent).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The message shows only while the field has focus. This replaces any focus
                    // listener set elsewhere on the field.
                    if(hasFocus){
                        showErrorMessage();
                    }else{
                        hideErrorMessage();
                    }
                }
            });
        }

        if(listener != null){
            listener.onErrorChange(isErrorShowing);
        }
    }

    private void createPopupWindow(){
        hideErrorMessage();
        if(errorMessage != null && parent instanceof View){
            // The LayoutModule passed here is null when the context is not a BaseActivity.
            popupWindow = PopUpUtil.getPopupWindow(errorMessage, false, getLayoutModule(), (View)parent);
        }
    }

    public void showErrorMessage(){
        // The isShowing check stops a second showAsDropDown call on a popup that is already
        // visible.
        if(popupWindow != null && !popupWindow.isShowing()) {
            //offset the popup by the remaining 20% of the field width
            int pixelWidth = ((View)parent).getWidth();
            // This offset is the field width minus its rounded 80%. For example, a width of 500
            // gives 500 - 400 = 100 px.
            int xOffset = pixelWidth - Math.round(pixelWidth * 0.8f);
            popupWindow.showAsDropDown((View)parent, xOffset, 0);
        }
    }

    public void hideErrorMessage(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    /**
     * Puts the field into the error state
     */
    public void showError(){
        //handle controlled module
        if (controlledModule != null){
            // The linked field is updated first, so a confirm box turns red together with its
            // source field.
            controlledModule.showError();
        }

        addError();
        // The watcher is added only once per module, and any later edit clears the error.
        if(textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    removeError();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            parent.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Remove error state
     */
    public void removeError(){

        //handle controlled module
        if (controlledModule != null){
            controlledModule.removeError();
        }

        // The guard makes repeated calls from the text watcher do nothing once the error is
        // already cleared.
        if(isErrorShowing) {
            //only animate if the color is still the error color
            if (parent.getTextColor() == errorColor) {
                AnimUtil.animateViewColor("textColor", errorColor, originalColor, parent, transitionTime);
            }
            if(popupWindow != null){
                popupWindow.dismiss();
                popupWindow = null;
                // The message is dropped together with the popup, so the next error must set a new
                // message to get a popup.
                errorMessage = null;
            }

            if(listener != null){
                listener.onErrorChange(false);
            }
            isErrorShowing = false;
        }
    }

    //setters and getters

    /**
     * @return the active animation duration.
     */
    public int getTransitionTime() {
        return transitionTime;
    }

    /**
     * @param transitionTime How quickly the button should animate into an active state
     */
    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    /**
     * @return The color of this error state
     */
    public int getErrorColor() {
        return errorColor;
    }

    /**
     * @param errorColor The color of this error state
     */
    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
    }

    /**
     * @param listener A listener designed to catch events that the field has error
     */
    public void setOnErrorListener(ErrorTextListener listener) {
        this.listener = listener;
    }

    private LayoutModule getLayoutModule(){
        if(parent.getContext() instanceof BaseActivity){
            return ((BaseActivity)parent.getContext()).getLayoutModule();
        }
        return null;
    }

    public void refreshPopupLocation(){
        // Hiding first lets showErrorMessage place the popup again using the field's current
        // width.
        hideErrorMessage();
        showErrorMessage();
    }

}
