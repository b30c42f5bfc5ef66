/*
 * Holds four GPUImage adjustments (brightness, contrast, white-balance temperature and saturation)
 * combined in one filter group on a GPUImageView, and maps a single SeekBar onto whichever
 * adjustment mCurrentStatus selects. Each StatusData converts the bar's progress, from 0 to 500,
 * linearly into its adjustment's range and remembers the last progress. setSeekBar applies the
 * value to the selected filter, puts the whole group back on the view and re-renders it.
 */
package com.fenrorex.idphoto.camera_preview.process;

import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/*
 * 이미지 처리에 필요한 데이터
 * 필터, 현재 상태 관리
 *
 * UI 관리
 * mSeekBar
 *
 * */
public class PC3FilterData {
    private final String TAG = "PC3FilterData";

    // 여기서 필터 전체를 기억하고.
    public static final int BRIGHTNESS = 0, CONTRAST = 1, TEMPERATURE = 2, SATURATION = 3;
    public static final float BRIGHTNESS_DEFAULT = 0.0f, CONTRAST_DEFAULT = 1.0f, TEMPERATURE_DEFAULT = 5000, SATURATION_DEFAULT = 1.0f;
    /**
     * Static, so the selection is shared by every instance; the constructor resets it to
     * brightness.
     */
    public static int mCurrentStatus = 0;

    List<GPUImageFilter> filters = new ArrayList<>();
    public GPUImageBrightnessFilter gpuImageBrightnessFilter;
    GPUImageContrastFilter gpuImageContrastFilter;
    GPUImageWhiteBalanceFilter gpuImageWhiteBalance;
    GPUImageSaturationFilter gpuImageSaturationFilter;
    GPUImageFilterGroup gpuImageFilterGroup;

    GPUImage gpuImage;
    GPUImageView gpu_image_view;
    private final SeekBar mSeekBar;
    public StatusData[] mStatusData;

    public PC3FilterData(GPUImageView gpu_image_view, SeekBar mSeekBar) {
        mCurrentStatus = 0;
        this.gpu_image_view = gpu_image_view;
        this.mSeekBar = mSeekBar;

        // 0,0 / 1,1 / 2,5000 / 3,1
        gpuImageBrightnessFilter = new GPUImageBrightnessFilter(BRIGHTNESS_DEFAULT);
        gpuImageContrastFilter = new GPUImageContrastFilter(CONTRAST_DEFAULT);
        gpuImageWhiteBalance = new GPUImageWhiteBalanceFilter(TEMPERATURE_DEFAULT, 0.0f);
        gpuImageSaturationFilter = new GPUImageSaturationFilter(SATURATION_DEFAULT);

        filters.add(gpuImageBrightnessFilter);
        filters.add(gpuImageContrastFilter);
        filters.add(gpuImageWhiteBalance);
        filters.add(gpuImageSaturationFilter);

        mStatusData = new StatusData[4];
        mStatusData[BRIGHTNESS] = new StatusData(BRIGHTNESS, BRIGHTNESS_DEFAULT, -0.1f, 0.1f);
        mStatusData[CONTRAST] = new StatusData(CONTRAST, CONTRAST_DEFAULT, 0.5f, 1.5f);
        mStatusData[TEMPERATURE] = new StatusData(TEMPERATURE, TEMPERATURE_DEFAULT, 4000, 6000);
        mStatusData[SATURATION] = new StatusData(SATURATION, SATURATION_DEFAULT, 0, 2);

        gpuImage = gpu_image_view.getGPUImage();

        // The group applies the four filters one after another in the order they were added to the
        // list.
        gpuImageFilterGroup = new GPUImageFilterGroup(filters);
        gpu_image_view.setFilter(gpuImageFilterGroup);

        mSeekBar.setMax(StatusData.PROGRESS_MAX_VALUE);
        // Progress 250 is the bar's midpoint and maps to each default: brightness 250/2500 - 0.1 =
        // 0, contrast 250/500 + 0.5 = 1, temperature 250/0.25 + 4000 = 5000, saturation 250/250 +
        // 0 = 1.
        setSeekBar(250);
    }

    /**
     * Resets only the adjustment that mCurrentStatus currently selects to its midpoint; the other
     * filters keep their values.
     */
    public void resetFilter() {
        setSeekBar(250);
    }

    public class StatusData {
        public static final int PROGRESS_MAX_VALUE = 500;

        float status, defaultValue, value; // 상태, 기본값, 값
        public float minValue, maxValue; // 최소, 최대
        float multi;

        public int progressValue;

        public StatusData(float status, float defaultValue, float minValue, float maxValue) {

            this.defaultValue = defaultValue;
            this.minValue = minValue;

            this.status = status;
            value = defaultValue;
            this.maxValue = maxValue;

            // Progress units per unit of value; for brightness it is 500/(0.1 - (-0.1)) = 2500.
            // minValue and maxValue must differ for this division.
            multi = PROGRESS_MAX_VALUE / (maxValue - minValue);

            progressValue = PROGRESS_MAX_VALUE / 2;
        }
    }

    /**
     * Progress is expected to lie between 0 and 500, the bar's max, and each setter turns it into
     * progress / multi + minValue. The setters put their single filter on the view, so the group
     * is set again afterward to keep all four adjustments applied.
     */
    public void setSeekBar(int progressValue) {
        if (mCurrentStatus == BRIGHTNESS) {
            setBrightness(gpuImageBrightnessFilter, gpu_image_view, progressValue);
        } else if (mCurrentStatus == CONTRAST) {
            setContrast(gpuImageContrastFilter, gpu_image_view, progressValue);
        } else if (mCurrentStatus == TEMPERATURE) {
            setTemperature(gpuImageWhiteBalance, gpu_image_view, progressValue);
        } else if (mCurrentStatus == SATURATION) {
            setSaturation(gpuImageSaturationFilter, gpu_image_view, progressValue);
        }
        gpu_image_view.setFilter(gpuImageFilterGroup);
        mSeekBar.setProgress(progressValue);
        mStatusData[mCurrentStatus].progressValue = progressValue;
        gpu_image_view.requestRender();
    }

    private float setBrightness(GPUImageBrightnessFilter gpuImageBrightnessFilter, GPUImageView gpu_image_view, float progress) {

        // Progress 0 gives -0.1 and progress 500 gives 0.1; the returned value is the same one
        // pushed into the filter.
        float brightness = (progress / mStatusData[mCurrentStatus].multi) + mStatusData[mCurrentStatus].minValue;
        gpuImageBrightnessFilter.setBrightness(brightness);

        gpu_image_view.setFilter(gpuImageBrightnessFilter);
        return brightness;
    }

    public void setContrast(GPUImageContrastFilter gpuImageContrastFilter, GPUImageView gpu_image_view, float progress) {
        // 콘트라스트 범위: 0.5 ~ 1.5 (기본값 1.0)
        float contrast = (progress / mStatusData[mCurrentStatus].multi) + mStatusData[mCurrentStatus].minValue;
        gpuImageContrastFilter.setContrast(contrast);
        gpu_image_view.setFilter(gpuImageContrastFilter);
    }

    public void setTemperature(GPUImageWhiteBalanceFilter gpuImageWhiteBalance, GPUImageView gpu_image_view, float progress) {
        // Example: progress 400 gives 400 / 0.25 + 4000 = 5600, while the tint stays at the 0 set
        // in the constructor.
        float temperature = (progress / mStatusData[mCurrentStatus].multi) + mStatusData[mCurrentStatus].minValue;
        gpuImageWhiteBalance.setTemperature(temperature);
        gpu_image_view.setFilter(gpuImageWhiteBalance);
    }

    public void setSaturation(GPUImageSaturationFilter gpuImageSaturationFilter, GPUImageView gpu_image_view, float progress) {
        // 포화도 0.0 ~ 2.0 (기본값 1.0)
        float saturation = (progress / mStatusData[mCurrentStatus].multi) + mStatusData[mCurrentStatus].minValue;
        gpuImageSaturationFilter.setSaturation(saturation);
        gpu_image_view.setFilter(gpuImageSaturationFilter);
    }

    public static View mCurrentBtn;

    /**
     * Returns the group that setSeekBar keeps updating, so it reflects the current adjustments.
     */
    public GPUImageFilterGroup getGpuImageFilterGroup() {
        return gpuImageFilterGroup;
    }
}
