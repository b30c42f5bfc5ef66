/*
 * Checks and requests Android runtime permissions for an activity. An instance holds a request
 * code and a permission list, either a default set or one passed in. isAllAgreePermission_ records
 * the grant state of each permission and picks a localized explanation, and
 * AgreePermission.showPermissionPopup shows that text and opens the app's settings screen.
 * isNeedPermission_AndRequest asks the system only for denied entries. The static isNeedPermission
 * and isAllAgreePermission work without an instance, the latter on the grant results from
 * onRequestPermissionsResult.
 */
package com.fenrorex.idphoto.manager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.utils.popup.PopupUtil;

import java.util.ArrayList;

public class PermissionManager {

    private Activity mActivity;
    private String[] checkPermissionArr;
    private int REQUEST_CODE_PERMISSION;
    private static String TAG;

    // 권한 체크
    public PermissionManager(Activity _mActivity, int _REQ_CODE_PERMISSION) {
        mActivity = _mActivity;
        REQUEST_CODE_PERMISSION = _REQ_CODE_PERMISSION;
        //안드로이드 버전 체크 - Q임시
        if(Build.VERSION.SDK_INT >= 29){
            // ACCESS_MEDIA_LOCATION exists only from API 29, so the list gets it only on those
            // versions.
            checkPermissionArr = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_MEDIA_LOCATION
            };
        }else{
            checkPermissionArr = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }

    }

    /**
     * The array is used as given. The message logic only recognises READ_PHONE_STATE,
     * WRITE_EXTERNAL_STORAGE and CAMERA.
     */
    public PermissionManager(Activity _mActivity, String[] _checkPermissionArr, int _REQ_CODE_PERMISSION) {
        mActivity = _mActivity;
        checkPermissionArr = _checkPermissionArr;
        REQUEST_CODE_PERMISSION = _REQ_CODE_PERMISSION;
    }

    /**
     * Queries each listed permission once, sets isAllGranted only if every one is granted, then
     * builds the explanation text from the recorded results without asking the system again.
     */
    public AgreePermission isAllAgreePermission_() {
        //허용된 권한 종류 및 허용된 권한의 수 체크
        AgreePermission mAgreePermission = new AgreePermission();

        mAgreePermission.checkPermissionDataLists = new ArrayList<>();

        boolean isAllAgreeCheck = true;
        for (String _permission : checkPermissionArr) {
            boolean granted = ActivityCompat.checkSelfPermission(mActivity, _permission) == PackageManager.PERMISSION_GRANTED;
            // PermissionData is an inner class, so it needs an enclosing AgreePermission. The
            // fresh one made here is discarded, and the data goes into mAgreePermission's list.
            AgreePermission.PermissionData mPermissionData = new AgreePermission().new PermissionData(_permission, granted);

            mAgreePermission.checkPermissionDataLists.add(mPermissionData);

            if (!granted) isAllAgreeCheck = false;
        }
        mAgreePermission.isAllGranted = isAllAgreeCheck;

        //보여줄 문구 만들기
        boolean hasPhone = false, phoneGranted = false,
                hasStorage = false, storageGranted = false,
                hasCamera = false, cameraGranted = false;
        // Only three permissions set these flags. READ_EXTERNAL_STORAGE and ACCESS_MEDIA_LOCATION
        // never change the message, even when they are denied.
        for (int li_i = 0; li_i < mAgreePermission.checkPermissionDataLists.size(); li_i++) {
            AgreePermission.PermissionData mPermissionData = mAgreePermission.checkPermissionDataLists.get(li_i);

            if (mPermissionData.permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                hasPhone = true;
                phoneGranted = mPermissionData.granted;
            } else if (mPermissionData.permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                hasStorage = true;
                storageGranted = mPermissionData.granted;
            } else if (mPermissionData.permission.equals(Manifest.permission.CAMERA)) {
                hasCamera = true;
                cameraGranted = mPermissionData.granted;
            }
        }


        // The message stays empty when no recognised permission is denied. For example, the
        // default set with storage granted and phone denied goes to the storage-and-phone branch
        // and yields app_need_permission_phone.
        String permissionMsgStr = "";

        // When the list has both storage and camera, this branch is chosen first, so
        // READ_PHONE_STATE is not considered for the message even if it is listed.
        if (hasStorage && hasCamera) { //사진쪽 체크
            if (!cameraGranted && !storageGranted) {  //둘다 권한이 없을때
                permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_storage_camera);
            } else if (!storageGranted) { //스토리지 권한만 없을때
                permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_storage);
            } else if (!cameraGranted) { //카메라 권한만 없을때
                permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_camera);
            }

        } else if (hasStorage && hasPhone) { //갤러리로 올릴때
            if (!phoneGranted && !storageGranted) {  //둘다 권한이 없을때
                permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_all);
            } else if (!storageGranted) { //갤러리로 올릴때 권한이 없다면
                permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_storage);
            } else if (!phoneGranted){ //폰스테이트 권한만 없을때
                permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_phone);
            }

        } else{

            // A list with camera but without storage reaches neither check here, so a camera
            // denial then leaves the message empty.
            if (hasStorage) { //사진쪽말고
                if (!storageGranted) { //여기입장하면 권한 거절한것
                    permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_storage);

                }
            } else if (hasPhone) {
                if (!phoneGranted) { //여기입장하면 권한 거절한것
                    permissionMsgStr = mActivity.getResources().getString(R.string.app_need_permission_phone);
                }
            }

        }

        mAgreePermission.permissionMsg = permissionMsgStr;
        return mAgreePermission;
    }

    /**
     * The activity parameter shadows the field, so both the check and the request use the caller's
     * activity rather than the constructor's. The method returns true when at least one entry is
     * denied and then requests only the denied ones, in list order.
     */
    public boolean isNeedPermission_AndRequest(Activity mActivity) {

        ArrayList<String> permissionRequestArr = new ArrayList<>();
        boolean isNeedPermission = false;
        for (String _permission : checkPermissionArr) {
            boolean denied = ActivityCompat.checkSelfPermission(mActivity, _permission) != PackageManager.PERMISSION_GRANTED;

            if (denied) {
                permissionRequestArr.add(_permission);
                isNeedPermission = true;
            }
        }

        if (permissionRequestArr.size() > 0) {
            // The answer arrives in the activity's onRequestPermissionsResult with
            // REQUEST_CODE_PERMISSION.
            ActivityCompat.requestPermissions(mActivity, permissionRequestArr.toArray(new String[0]), REQUEST_CODE_PERMISSION);
        }

        return isNeedPermission;
    }

    //권한 체크
    public static boolean isNeedPermission(Activity mActivity, int REQ_CODE_PERMISSION) {

        // Ignores any instance list and checks a fixed set of three permissions. If any of them is
        // denied, all three are requested again, including ones already granted.
        boolean isNeedPermission = true;
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            isNeedPermission = false;
        }

        ArrayList<String> requestArr = new ArrayList<>();
        if (isNeedPermission) {
            requestArr.add(Manifest.permission.READ_PHONE_STATE);
            requestArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestArr.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (requestArr.size() > 0) {
            ActivityCompat.requestPermissions(mActivity, requestArr.toArray(new String[0]), REQ_CODE_PERMISSION);
        }

        return isNeedPermission;
    }

    //유저 권한 수락후 -- 유저가 동의를 했는지 거절을 했는지 체크
    public static boolean isAllAgreePermission(int[] grantResults) {

        // Starts as true, so an empty array, such as the one delivered when the request is
        // cancelled, counts as all granted. For example, {GRANTED, DENIED} returns false after
        // reaching index 1.
        boolean isContinue = true;

        //권한 승인 한 갯수만큼 반복문 실행
        if (grantResults.length > 0) {
            for (int j = 0; j < grantResults.length; j++) {
                if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                    isContinue = false;
                    break;
                }
            }
        }

        return isContinue;
    }

    // 권한 요청 - 기존 클래스
    public class AgreePermission {

        public ArrayList<PermissionData> checkPermissionDataLists;
        public boolean isAllGranted;
        /**
         * Empty when isAllAgreePermission_ found nothing to explain, in which case the popup would
         * show no explanation.
         */
        public String permissionMsg;

        /**
         * Clicking the button opens this app's system settings page through
         * startActivityForResult. Returning from it comes back to onActivityResult with
         * REQ_CODE_PERMISSION, where the grants can be checked again.
         */
        public void showPermissionPopup(final Activity mActivity, final int REQ_CODE_PERMISSION) {

            PopupUtil.showBasicPopup(mActivity, permissionMsg, mActivity.getResources().getString(R.string.app_need_permission_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent appIntent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", mActivity.getPackageName(), null));
                    mActivity.startActivityForResult(appIntent, REQ_CODE_PERMISSION);
                }
            });

        }

        /**
         * Pairs a permission name with whether it was granted at the moment isAllAgreePermission_
         * checked it.
         */
        public class PermissionData {
            public String permission;
            public boolean granted;

            public PermissionData(String _permission, boolean _granted) {
                permission = _permission;
                granted = _granted;
            }
        }
    }
}
