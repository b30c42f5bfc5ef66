/*
 * Loads the photo file named by the PictureDto extra and decodes it to a bitmap. It rotates the
 * bitmap by the orientation read from that file and shows the result in img_test. All of this runs
 * once, from onCreate.
 */
package com.fenrorex.idphoto.camera_preview.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.PictureDto;
import com.fenrorex.idphoto.utils.Commons;
import com.fenrorex.idphoto.utils.bitmap.BitmapUtils;

import java.io.File;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_test;
    private byte[] mBytes;
    private String TAG = TestActivity.class.getSimpleName();
    private Bitmap imgBitmap;
    private Button btn_next;
    public PictureDto mPictureDto;
    private SeekBar seek_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        img_test = findViewById(R.id.img_test);
        btn_next = findViewById(R.id.btn_next);
        seek_bar = findViewById(R.id.seek_bar);
        seek_bar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        btn_next.setOnClickListener(this);
        // Runs after the views are bound, because getPicture writes into img_test.
        getPicture();
    }

    private void getPicture() {
        // The launching intent must put a PictureDto under this key, since its img_path is read
        // straight away.
        mPictureDto = (PictureDto) getIntent().getSerializableExtra("PICTURE_DTO_");

        mBytes = Commons.loadFile(this,new File(mPictureDto.img_path));
        Log.d(TAG,""+mPictureDto.orientation);
        // The rotation comes from the image file at img_path; mPictureDto.orientation is only
        // logged, not used.
        int rotateOrientation = BitmapUtils.getOrientationOfImage(mPictureDto.img_path);
        imgBitmap = Commons.byteArrayToBitmap(mBytes);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateOrientation);
        // Builds a new rotated bitmap over the full source with no filtering. At 90 degrees the
        // size swaps, so a 4000x3000 source becomes 3000x4000.
        imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, false);
        img_test.setImageBitmap(imgBitmap);
    }

    @Override
    public void onClick(View v) {
    }



    class SeekBarChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(android.widget.SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

        }

    }
}
