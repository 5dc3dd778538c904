/*
 * A serializable description of one selectable area: ids, names in several forms, road and
 * description text, and flags for automatic location, located area, international city and town
 * level. setAreaPinyin lowercases its value and copies it into areaEnglish, so whichever of
 * setAreaPinyin and setAreaEnglish runs last decides areaEnglish. Town checks and the real id are
 * derived from areaId.
 */
package com.zalrevio.bean;

import android.text.TextUtils;

import com.zalrevio.tools.SystemUtils;

import java.io.Serializable;

public class BaseArea implements Serializable {
    /**
     * 是否自动定位
     */
    private boolean isAuto;
    private String desc;
    /**
     * 定位获取的路名
     */
    private String road;
    /**
     * 区/县name
     */
    public String areaName;
    /**
     * db数据库自增id
     */
    private int _id;
    /**
     * 区域id
     */
    public String areaId;
    /**
     * 区域拼音
     */
    public String areaPinyin;
    /**
     * 区域英文
     */
    private String areaEnglish;
    /**
     * 所属省市名称
     */
    private String areaBelong;
    /**
     * 是否为定位的区县
     */
    private boolean isLocation;
    /**
     * 是否为国际城市
     */
    private boolean isInternational;

    public boolean isAuto() {
        return isAuto;
    }

    public void setIsAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    /**
     * The database row id is stored in _id but exposed as getId and setId.
     */
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaEnglish() {
        return areaEnglish;
    }

    public void setAreaEnglish(String areaEnglish) {
        this.areaEnglish = areaEnglish;
    }

    public String getAreaPinyin() {
        return areaPinyin;
    }

    /**
     * Non-empty input is lowercased, so "BeiJing" becomes "beijing" in both areaPinyin and
     * areaEnglish. Null or empty input is stored as given in both fields.
     */
    public void setAreaPinyin(String areaPinyin) {
        if (!TextUtils.isEmpty(areaPinyin))
            areaPinyin = areaPinyin.toLowerCase();
        this.areaPinyin = areaPinyin;
        setAreaEnglish(areaPinyin);
    }

    public String getAreaBelong() {
        return areaBelong;
    }

    public void setAreaBelong(String areaBelong) {
        this.areaBelong = areaBelong;
    }

    public boolean isLocation() {
        return isLocation;
    }

    public void setLocation(boolean location) {
        isLocation = location;
    }

    public boolean isInternational() {
        return isInternational;
    }

    public void setInternational(boolean international) {
        isInternational = international;
    }

    /**
     * 是否为镇级区域
     */
    private boolean isTown;

    public boolean isTown() {
        return isTown;
    }

    /**
     * All three checks must hold: areaId is non-empty, the town flag is set, and the id starts
     * with "t1_". An id of "t1_5" with isTown false gives false.
     */
    public boolean isT1Town() {
        return !TextUtils.isEmpty(areaId) && isTown && areaId.startsWith("t1_");
    }

    /**
     * Delegates to SystemUtils.extractValueAfterPrefix, so the result depends entirely on that
     * method's handling of areaId.
     */
    public String getRealAreaId() {
        return SystemUtils.extractValueAfterPrefix(areaId);
    }

    public void setTown(boolean isTown) {
        this.isTown = isTown;
    }

    /**
     * scene is ignored, and the same constant string comes back for every area.
     */
    public String getShareAddress(int scene) {
        return "http://share.example";
    }
}
