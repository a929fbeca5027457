/*
 * Carries one coupon's identity, discount figures and validity strings, together with the Button
 * that displays it and that button's checked state. All fields are plain mutable values set
 * through setters; nothing here computes or validates a discount.
 */
package com.obvivan.sdk.bean;

import android.widget.Button;

public class Coupon {
    private int id;   //优惠券的id
    /**
     * Float fields are 0 until set.
     */
    private float discount;
    private String batchName;
    /**
     * Validity bounds are kept as raw strings and are not parsed here.
     */
    private String batchValidAt;
    private String batchInValidAt;
    /**
     * Stored as given; no batch type values are checked in this class.
     */
    private int batchType;
    private float batchValue;
    private float batchAmount;//达到金额
    private float batchMaxDiscount;//最高优惠额

    /**
     * Holds a live view reference, which keeps that Button reachable for as long as the Coupon is.
     */
    private Button couponBtn;
    /**
     * Selection flag kept beside the button; setting it does not change the Button itself.
     */
    private boolean couponBtnCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getBatchValidAt() {
        return batchValidAt;
    }

    public void setBatchValidAt(String batchValidAt) {
        this.batchValidAt = batchValidAt;
    }

    public String getBatchInValidAt() {
        return batchInValidAt;
    }

    public void setBatchInValidAt(String batchInValidAt) {
        this.batchInValidAt = batchInValidAt;
    }

    public int getBatchType() {
        return batchType;
    }

    public void setBatchType(int batchType) {
        this.batchType = batchType;
    }

    public float getBatchValue() {
        return batchValue;
    }

    public void setBatchValue(float batchValue) {
        this.batchValue = batchValue;
    }

    public float getBatchAmount() {
        return batchAmount;
    }

    public void setBatchAmount(float batchAmount) {
        this.batchAmount = batchAmount;
    }

    public float getBatchMaxDiscount() {
        return batchMaxDiscount;
    }

    public void setBatchMaxDiscount(float batchMaxDiscount) {
        this.batchMaxDiscount = batchMaxDiscount;
    }

    public Button getCouponBtn() {
        return couponBtn;
    }

    public void setCouponBtn(Button couponBtn) {
        this.couponBtn = couponBtn;
    }

    public boolean isCouponBtnCheck() {
        return couponBtnCheck;
    }

    public void setCouponBtnCheck(boolean couponBtnCheck) {
        this.couponBtnCheck = couponBtnCheck;
    }

    @Override
    public String toString() {
        // couponBtn appears through the Button's own toString, and floats print in Java's default
        // form, such as 0.0.
        return "Coupon{" +
                "id=" + id +
                ", discount=" + discount +
                ", batchName='" + batchName + '\'' +
                ", batchValidAt='" + batchValidAt + '\'' +
                ", batchInValidAt='" + batchInValidAt + '\'' +
                ", batchType=" + batchType +
                ", batchValue=" + batchValue +
                ", batchAmount=" + batchAmount +
                ", batchMaxDiscount=" + batchMaxDiscount +
                ", couponBtn=" + couponBtn +
                ", couponBtnCheck=" + couponBtnCheck +
                '}';
    }
}
