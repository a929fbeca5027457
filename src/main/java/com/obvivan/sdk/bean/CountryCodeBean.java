package com.obvivan.sdk.bean;

/**
 * Plain holder for one country entry. The setters store values as given, with no checks or
 * conversion.
 */
public class CountryCodeBean {

    private String CountryIdKey;
    private String CountryNameEng;
    private String CountryNameCn;
    private String CountryCode;
    /**
     * CountryNum and length are 0 until set.
     */
    private int CountryNum;
    private int length;


    public String getCountryIdKey() {
        return CountryIdKey;
    }

    public void setCountryIdKey(String CountryIdKey) {
        this.CountryIdKey = CountryIdKey;
    }

    public String getCountryNameEng() {
        return CountryNameEng;
    }

    public void setCountryNameEng(String CountryNameEng) {
        this.CountryNameEng = CountryNameEng;
    }

    public String getCountryNameCn() {
        return CountryNameCn;
    }

    public void setCountryNameCn(String CountryNameCn) {
        this.CountryNameCn = CountryNameCn;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String CountryCode) {
        this.CountryCode = CountryCode;
    }

    public int getCountryNum() {
        return CountryNum;
    }

    public void setCountryNum(int CountryNum) {
        this.CountryNum = CountryNum;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Lists every field. Unset strings print as null.
     */
    @Override
    public String toString() {
        return "CountryCodeBean{" +
                "CountryIdKey='" + CountryIdKey + '\'' +
                ", CountryNameEng='" + CountryNameEng + '\'' +
                ", CountryNameCn='" + CountryNameCn + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", CountryNum=" + CountryNum +
                ", length=" + length +
                '}';
    }
}
