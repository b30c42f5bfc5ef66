/*
 * Builds an editable title overlay from a TitleDto: it inflates its layout, sizes the text box,
 * places and rotates itself, then applies the item's text, font, style, size, colour and
 * alignment. setTextData shrinks an oversized font to the largest size that fits the box, and it
 * writes that size and any font fallback back into the same TitleDto that getmItem returns. A
 * write button forwards clicks to the OperationListener, and updatetitle re-applies the item after
 * it changes.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.data.edit.TitleDto;
import com.fenrorex.idphoto.utils.SizeUtil;

public class TitleView extends RelativeLayout {

    private Context mCtx;
    private RelativeLayout layoutParent;
    private TextView textItem;
    private TitleDto mItem;
    private LockImageButton btnWrite;
    private float fWidth,fHeight,fTitleSize;
    private  int viewPagerMarginX,viewPagerMarginY;
    private OperationListener operationListener;
    private float fFitScale;

    public interface OperationListener {
        public abstract void onTextWrite();
    }

    /**
     * fFitScale converts the item's font size into screen pixels; title_Height and titleSize bound
     * the text box.
     */
    public TitleView(Context context, TitleDto titleDto, float title_Width, float title_Height,float titleSize,float fFitScale) {
        super(context);
        mCtx = context;
        fWidth=title_Width;
        fHeight=title_Height;
        fTitleSize=titleSize;
        mItem = titleDto;
        this.fFitScale=fFitScale;

        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_editable_title, this, true);

        layoutParent = (RelativeLayout)findViewById(R.id.rl_layout_parent);
        textItem = (TextView)findViewById(R.id.text_item);


        btnWrite = (LockImageButton) findViewById(R.id.btn_write);
        btnWrite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a check, so setOperationListener must be called
                // before the button can be clicked.
                operationListener.onTextWrite();
            }
        });


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParent.getLayoutParams();

        // The box is fHeight wide and fTitleSize tall; the overflow test in setTextData compares
        // against the same two values.
        params.width = (int)fHeight;
        params.height = (int)fTitleSize;
        layoutParent.setLayoutParams(params);
        Log.d("test", "fHeight : "+fHeight+",fTitleSize : "+fTitleSize);

        int layout_edit_viewpager_edit_height = Math.round(mCtx.getResources().getDimension(R.dimen.layout_edit_viewpager_edit_height));
        int icon_writeSize = Math.round(mCtx.getResources().getDimension(R.dimen.btn_title_right_size));

        float screen_Width=SizeUtil.getScreenSize(mCtx)[0];
        viewPagerMarginX= (int) ((screen_Width - fWidth) / 2);
        viewPagerMarginY=(int)((layout_edit_viewpager_edit_height - fHeight) / 2);

        // Because the box is fHeight wide, this puts its centre at the screen centre: a screen of
        // 1080 with fWidth 800 and fHeight 200 gives marginX 140 and posX 400 - 100 + 140 = 440,
        // so the centre lands at 540.
        int posX=(int)(fWidth/2 - fHeight/2 + viewPagerMarginX);
        int posY=(int)(fHeight/2 - icon_writeSize/2 + viewPagerMarginY);

        Log.d("test", "dx : "+posX+", dy : "+posY);
        Log.d("test", "fHeight/2 : "+fHeight/2+", icon_writeSize/2 : "+icon_writeSize/2);

        setX(posX);
        setY(posY);

        // The angle is stored as a string; a non-numeric value throws NumberFormatException.
        setRotation(Float.valueOf(mItem.getsAngle()));
        setTextData();
    }

    private void setTextData(){
        if (!TextUtils.isEmpty(mItem.getsText())) {
            String maxstr = "";
            Log.d("test", "mItem.getsText() : "+mItem.getsText());
            textItem.setText(mItem.getsText());
            String[] arrText = mItem.getsText().split("\n");
            for (int i = 0; i < arrText.length;i++) {
                if (maxstr.length() < arrText[i].length())
                    maxstr = arrText[i];
            }
        }

        //type, color, size
        String style = mItem.getTextStyle();

        String sFONT_FILE_PATH="/찍스디카북/font/";
        Typeface font=null;

        // The font name is a file under sFONT_FILE_PATH in the app's files directory; when the
        // name is empty, the default typeface is used and the name is cleared in the item.
        if(!TextUtils.isEmpty(mItem.getsTextFont())) {
            font = Typeface.createFromFile(mCtx.getFilesDir().getAbsolutePath() + sFONT_FILE_PATH + mItem.getsTextFont());
        }
        if(font==null){
            font=Typeface.DEFAULT;
            mItem.setsTextFont("");

        }

        // Style names are compared ignoring case; any value other than normal, bold or
        // "bold,italic" is drawn italic.
        if(style.equalsIgnoreCase("normal")){
            textItem.setTypeface(Typeface.create(font, Typeface.NORMAL));
        }
        else if(style.equalsIgnoreCase("bold")) {
            textItem.setTypeface(Typeface.create(font, Typeface.BOLD));
        }
        else if(style.equalsIgnoreCase("bold,italic")) {
            textItem.setTypeface(Typeface.create(font, Typeface.BOLD_ITALIC));
        }
        else {
            textItem.setTypeface(Typeface.create(font, Typeface.ITALIC));
        }

        //설정된 사이즈에 따라서 글씨 크기 제한
        float textSize =mItem.getfFontSize() *fFitScale;
        Log.d("Test", "textSize : "+textSize);
        // The item's size times fFitScale is applied in raw pixels, so no density scaling is
        // added.
        textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        Rect bounds = new Rect();
        String strWidth = textItem.getText().toString();
        Log.d("test", "s : "+strWidth);
        Paint textPaint = textItem.getPaint();
        textPaint.getTextBounds(strWidth, 0, strWidth.length(), bounds);
        // The text overflows when its measured bounds are at least as tall as fTitleSize or at
        // least as wide as fHeight.
        if (bounds.height() >= fTitleSize || bounds.width() >= fHeight) {
            // largest size from 40 up that still fits, 40 (the smallest title size) if none does
            float fcurrentSize =40;
            int size = 40;
            // Tries sizes 40 to 199 in steps of 1, and fcurrentSize trails size by one: if 58 is
            // the first size that overflows, the result is 57, and if none overflows, it is 199.
            while (size < 200) {
                float fSize = size;
                int currentFontsize = (int) (fSize*fFitScale);
                textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFontsize);
                textPaint.getTextBounds(strWidth, 0, strWidth.length(), bounds);
                if (bounds.height() >= fTitleSize || bounds.width() >= fHeight)
                    break;
                size++;
                fcurrentSize = fSize;
            }
            Toast.makeText(mCtx, "title size를 넘겼습니다.", Toast.LENGTH_SHORT).show();
            // The fitted size is written back into the item, so later updates start from it.
            mItem.setfFontSize(fcurrentSize);
            textSize =fcurrentSize*fFitScale;
            textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        textItem.setTextColor(mItem.getnTextColor());

        String align = mItem.getAlign();
        // An align value other than left, center or right leaves the gravity unchanged.
        if (align.equalsIgnoreCase("left")) {
            textItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (align.equalsIgnoreCase("center")) {
            textItem.setGravity(Gravity.CENTER);
        } else if (align.equalsIgnoreCase("right")) {
            textItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

    }

    public TitleDto getmItem() {
        return mItem;
    }

    /**
     * Re-runs only the text setup; the position, box size and rotation set at construction stay
     * unchanged.
     */
    public void updatetitle() {
        setTextData();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

}
