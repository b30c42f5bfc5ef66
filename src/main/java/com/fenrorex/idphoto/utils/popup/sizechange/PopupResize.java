/*
 * Shows a size picker for the background-removed photo, offering three preset sizes from
 * IDPhotoUtils or a user width whose height follows the passport aspect ratio. Each selection
 * clears all four checks through allUnselect, checks one, and writes the chosen type into the
 * activity's tempTypePassSize, which onCreate reads back to restore the previous choice. Typing in
 * the width field runs the TextWatcher, which recomputes the height label and enables confirm only
 * for widths from 10 up to the bitmap width. Confirm resizes the bitmap to the chosen size and
 * passes it with the type string to the OkListener given through setListener.
 */
package com.fenrorex.idphoto.utils.popup.sizechange;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.camera_preview.activity.PC5ProductSelectActivity;
import com.fenrorex.idphoto.utils.IDPhotoUtils;
import com.fenrorex.idphoto.view.CheckableImageView;
import com.fenrorex.idphoto.view.EditTextDisPatchKeyEvent;
import com.fenrorex.idphoto.view.LockButton;

public class PopupResize extends Dialog implements View.OnClickListener {
    private String TAG = "PopupResize";

    ImageView iv_close;
    private OkListener okListener;
    private final PC5ProductSelectActivity mActivity;
    CheckableImageView ci_passport;
    CheckableImageView ci_drive_license;
    CheckableImageView ci_registration;
    CheckableImageView ci_user;
    private View btn_passport;
    private View btn_drive_license;
    private View btn_registration;
    private View btn_user;
    private EditTextDisPatchKeyEvent et_user;
    private TextView tv_user_height;
    private TextView tv_passport_max;
    private LockButton btn_confirm;
    private TextWatcherListener textWatcher;
    private final Bitmap mImgBitmap_removeBg;
    /**
     * Largest allowed user width: the source bitmap's width, set once in the constructor.
     */
    private int maxW;

    public void setListener(OkListener listener){
        this.okListener = listener;
    }

    /**
     * The bitmap is dereferenced here, so a null bitmap throws NullPointerException at
     * construction.
     */
    public PopupResize(PC5ProductSelectActivity activity, Bitmap bitmap_removeBg) {
        super(activity);
        mActivity = activity;
        mImgBitmap_removeBg = bitmap_removeBg;
        maxW = bitmap_removeBg.getWidth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.size_change_popup);

        iv_close = findViewById(R.id.iv_close);
        ci_passport = findViewById(R.id.ci_passport);
        ci_drive_license =  findViewById(R.id.ci_drive_license);
        ci_registration =  findViewById(R.id.ci_registration);
        ci_user =  findViewById(R.id.ci_user);
        btn_passport =  findViewById(R.id.btn_passport);
        btn_drive_license =  findViewById(R.id.btn_drive_license);
        btn_registration =  findViewById(R.id.btn_registration);
        btn_user =  findViewById(R.id.btn_user);
        et_user =  findViewById(R.id.et_user);
        tv_user_height =  findViewById(R.id.tv_user_height);
        tv_passport_max =  findViewById(R.id.tv_passport_max);
        btn_confirm =  findViewById(R.id.btn_confirm);

        // Shows maxW as the upper bound in the label; the hint below shows the same value.
        tv_passport_max.setText(mActivity.getResources().getString(R.string.size_change_user_maxable , ""+maxW));
        textWatcher = new TextWatcherListener();
        et_user.addTextChangedListener(textWatcher);
        et_user.setDisPatchKeyEventCallback(new EditTextDisPatchKeyEvent.DisPatchKeyEventCallback() {
            @Override
            public void dispatchKey() {
            }
        });

        et_user.setHint(""+maxW);
        // Runs while the width field is still empty, so getUserHeight returns -1 and the label
        // shows the height for maxW instead.
        setUserText();

        iv_close.setOnClickListener(this);
        btn_passport.setOnClickListener(this);
        btn_drive_license.setOnClickListener(this);
        btn_registration.setOnClickListener(this);
        btn_user.setOnClickListener(this);
        et_user.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        // The width field starts locked; only choosing the user option unlocks it in onClick.
        et_user.setBlockTouch(true);

        // All checks are cleared, then one is picked from the activity's saved type.
        // tempTypePassSize must be non-null, since a switch on a null String throws
        // NullPointerException. A value that matches no case leaves nothing checked, so getResize
        // returns null and confirm does nothing.
        ci_passport.setChecked(true);
        allUnselect();
        switch (mActivity.tempTypePassSize){
            case IDPhotoUtils.TYPE_PASS_SIZE_DRIVE_LICENSE:{
                ci_drive_license.setChecked(true);
                break;
            }
            case IDPhotoUtils.TYPE_PASS_SIZE_PASS_PORT:{
                ci_passport.setChecked(true);
                break;
            }
            case IDPhotoUtils.TYPE_PASS_SIZE_REGISTRATION:{
                ci_registration.setChecked(true);
                break;
            }
            case IDPhotoUtils.TYPE_PASS_SIZE_USER:{
                ci_user.setChecked(true);
                break;
            }
        }

        // Prefilling the width with the bitmap width fires the TextWatcher, which updates the
        // height label and the confirm state. That width equals maxW, so it passes the range
        // check.
        if( mImgBitmap_removeBg!= null)
        et_user.setText(""+ mImgBitmap_removeBg.getWidth());
    }

    /**
     * Writes the derived height to the label, falling back to the height for maxW when the width
     * is empty or not a number. For example, with a passport ratio of 0.75, a width of 300 gives a
     * height of 400.
     */
    private void setUserText() {
        int h = getUserHeight();
        int[] resize_passport = IDPhotoUtils.RESIZE_PASSPORT;
        if(h == -1){
            float passportRatio  = (float)resize_passport[0] / (float)resize_passport[1];
            h = (int) (maxW / passportRatio);
        }

        tv_user_height.setText(mActivity.getResources().getString(R.string.size_change_user_height ,"" + h));

        confirmEnable();
    }

    /**
     * Only the user option is range-checked: confirm is enabled when the typed width is from 10 to
     * maxW inclusive. With maxW 600, "9" or "601" disables it and "600" enables it. Empty or
     * non-numeric text gives -1, which disables it. Any preset choice enables it.
     */
    private void confirmEnable() {
        if(ci_user.isChecked()) {
            int w = getUserWidth();
            btn_confirm.setEnabled(!(w < 10 || w > maxW));
        }else{
            btn_confirm.setEnabled(true);
        }

    }

    /**
     * Hides the soft keyboard if a view in the dialog has focus, makes the width field unfocusable
     * and locked again, and clears all four checks. Each caller then checks exactly one option,
     * which keeps the choice single.
     */
    private void allUnselect() {

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // focused view from the window
        View view = this.getWindow().getCurrentFocus();
        // close keyboard
        if (null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        et_user.setBlockTouch(true);
        et_user.setFocusable(false);
        ci_passport.setChecked(false);
        ci_drive_license.setChecked(false);
        ci_registration.setChecked(false);
        ci_user.setChecked(false);

    }

    @Override
    public void onClick(View view) {

        if(view == iv_close){
            dismiss();
        }else if(view == btn_passport){
            allUnselect();
            ci_passport.setChecked(true);
            mActivity.tempTypePassSize = IDPhotoUtils.TYPE_PASS_SIZE_PASS_PORT;
            confirmEnable();
        }else if(view == btn_drive_license){
            allUnselect();
            ci_drive_license.setChecked(true);
            mActivity.tempTypePassSize = IDPhotoUtils.TYPE_PASS_SIZE_DRIVE_LICENSE;
            confirmEnable();
        }else if(view == btn_registration){
            allUnselect();
            ci_registration.setChecked(true);
            mActivity.tempTypePassSize = IDPhotoUtils.TYPE_PASS_SIZE_REGISTRATION;
            confirmEnable();
        }else if(view == btn_user){
            allUnselect();
            mActivity.tempTypePassSize = IDPhotoUtils.TYPE_PASS_SIZE_USER;
            et_user.setBlockTouch(false);
            ci_user.setChecked(true);
            et_user.setEnabled(true);
            et_user.setFocusable(true);
            et_user.setFocusableInTouchMode(true);
            et_user.requestFocus();

            // Posted to the field's queue so the keyboard is requested after focus has moved. The
            // cursor then goes after any existing text, so typing appends.
            et_user.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_user, 0);

                    Editable text = et_user.getText();
                    if(text != null){
                        String str = text.toString();
                        if(!TextUtils.isEmpty(str)){
                            int length = str.length();
                            et_user.setSelection(length);
                        }
                    }
                }
            });

            confirmEnable();
        }else if(view == btn_confirm){
            // getResize returns null when the user option is checked but the width is empty or not
            // a number, and then nothing happens. okListener must have been set through
            // setListener, or this throws NullPointerException. The dialog is not dismissed here.
            int[] resize = getResize();
            String type = getType();
            if(resize != null){
                Bitmap bitmap5F = IDPhotoUtils.bitmapResizer5F(mActivity,mImgBitmap_removeBg , resize[0], resize[1]);
                okListener.resize(bitmap5F ,  type);
            }
        }
    }

    private String getType(){
        if(ci_passport.isChecked()){
            return IDPhotoUtils.TYPE_PASS_SIZE_PASS_PORT;
        }else if(ci_registration.isChecked()){
            return IDPhotoUtils.TYPE_PASS_SIZE_REGISTRATION;
        }else if(ci_drive_license.isChecked()){
            return IDPhotoUtils.TYPE_PASS_SIZE_DRIVE_LICENSE;
        }else if(ci_user.isChecked()){
            return IDPhotoUtils.TYPE_PASS_SIZE_USER;
        }
        return null;
    }

    /**
     * Presets return the IDPhotoUtils arrays themselves, read as width then height by the confirm
     * handler. The user size pairs the typed width with its derived height, and both are -1
     * together because the height comes from the width.
     */
    private int[] getResize(){
        int[] resize_passport = IDPhotoUtils.RESIZE_PASSPORT;
        int[] resize_registration = IDPhotoUtils.RESIZE_REGISTER;
        int[] resize_driver_licence = IDPhotoUtils.RESIZE_DRIVER;
        if(ci_passport.isChecked()){
            return resize_passport;
        }else if(ci_registration.isChecked()){
            return resize_registration;
        }else if(ci_drive_license.isChecked()){
            return resize_driver_licence;
        }else if(ci_user.isChecked()){
            int h = getUserHeight();
            int w = getUserWidth();
            if(w != -1 && h != -1){
                return new int[]{w , h};
            }
        }
        return null;
    }

    /**
     * Returns the typed width, or -1 when the field is empty.
     */
    private int getUserWidth(){
        String text = et_user.getText().toString();
        if(!TextUtils.isEmpty(text)){
            // Non-digit text or a value outside int range counts as no width.
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }



    /**
     * Divides the width by the passport width-to-height ratio and truncates, so the user size
     * keeps the passport shape. A width of -1 comes back as -1.
     */
    private int getUserHeight() {
        int[] resize_passport = IDPhotoUtils.RESIZE_PASSPORT;

        // keep the passport aspect ratio
        float passportRatio = (float)resize_passport[0] / (float)resize_passport[1];
        int w = getUserWidth();

        if(w != -1){
            float h = w / passportRatio;
            return (int) h;
        }

        return -1;
    }


    /**
     * Receives the resized bitmap and the selected type constant.
     */
    public interface OkListener{

        void resize(Bitmap bitmap5f, String type);
    }

    /**
     * Keeps the height label and confirm button in step with the width field.
     */
    class TextWatcherListener implements TextWatcher
    {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged s:" + s +"");
            // Empty text returns early, so after the field is cleared the label and confirm state
            // keep the values from the last non-empty text.
            if(TextUtils.isEmpty(s.toString()))return;
            setUserText();
            confirmEnable();
        }
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "afterTextChanged s:" + s +"");
        }

    }
}
