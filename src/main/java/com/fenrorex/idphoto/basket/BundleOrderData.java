/*
 * Holds the parameters for one order in a single object: device and app identifiers, the upload
 * host, the success URL, the basket items and a map from unique ids to file names. It implements
 * Serializable, so Java serialization of it also serializes the BasketDto elements and the map.
 */
package com.fenrorex.idphoto.basket;

import com.fenrorex.idphoto.db.dto.BasketDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 주문 처리에 필요한 데이터 묶음
 * */
public class BundleOrderData implements Serializable {
    public String success_url;
    public String APP_KIND;
    public String device_keychain;
    public String appversion;
    public String device;
    public String uploadHost;
    public String unique_id;
    public String device_version;
    public String counter_id;
    public ArrayList<BasketDto> orderLists;

    /**
     * The reference is final, but the constructor stores the caller's map without copying it, so
     * later changes to that map also appear here.
     */
    public final HashMap<String, String> uniqueId_FileNameMap;

    /**
     * Parameters are positional and their order differs from the field order (counter_id before
     * device_version, uploadHost near the end). The raw HashMap is accepted without checking its
     * types.
     */
    public BundleOrderData(String success_url,
                           ArrayList<BasketDto> orderLists,
                           String APP_KIND,
                           String device_keychain,
                           String appversion,
                           String device,
                           String unique_id,
                           String counter_id,
                           String device_version,
                           String uploadHost,
                           HashMap uniqueId_FileNameMap) {
        this.success_url = success_url;
        this.orderLists = orderLists;
        this.APP_KIND = APP_KIND;
        this.device_keychain = device_keychain;
        this.appversion = appversion;
        this.device = device;
        this.unique_id = unique_id;
        this.counter_id = counter_id;
        this.device_version = device_version;
        this.uploadHost = uploadHost;
        this.uniqueId_FileNameMap = uniqueId_FileNameMap;
    }
}
