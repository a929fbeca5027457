/*
 * Holds one country's identifiers, English and Chinese names, code, number and length as a mutable
 * bean with plain getters and setters and no validation.
 */
package com.obvivan.sdk.bean;

public class CountryCodeBean {

    private String countryIdKey;
    private String countryNameEng;
    private String countryNameCn;
    private String countryCode;
    /**
     * countryNum and length are 0 until set.
     */
    private int countryNum;
    private int length;


    /**
     * String fields stay null until their setters run.
     */
    public String getCountryIdKey() {
        return countryIdKey;
    }

    public void setCountryIdKey(String countryIdKey) {
        this.countryIdKey = countryIdKey;
    }

    public String getCountryNameEng() {
        return countryNameEng;
    }

    public void setCountryNameEng(String countryNameEng) {
        this.countryNameEng = countryNameEng;
    }

    public String getCountryNameCn() {
        return countryNameCn;
    }

    public void setCountryNameCn(String countryNameCn) {
        this.countryNameCn = countryNameCn;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getCountryNum() {
        return countryNum;
    }

    public void setCountryNum(int countryNum) {
        this.countryNum = countryNum;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public String toString() {
        // Labels start with a capital letter, such as CountryIdKey, unlike the field names, while
        // length keeps lower case; null fields print as the text null.
        return "CountryCodeBean{" +
                "CountryIdKey='" + countryIdKey + '\'' +
                ", CountryNameEng='" + countryNameEng + '\'' +
                ", CountryNameCn='" + countryNameCn + '\'' +
                ", CountryCode='" + countryCode + '\'' +
                ", CountryNum=" + countryNum +
                ", length=" + length +
                '}';
    }
}
