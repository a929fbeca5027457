// Stand-in for the HongTu channel SDK (com.hongtu.sdk), a vendor sign-in and billing SDK that
// cannot be had: only the members the platform code calls, with plain behaviour (see HTApiImpl).
package com.hongtu.sdk;

import android.app.Activity;
import android.text.TextUtils;

/**
 * One purchase: the item, its price (yuan) and count, the game's serial number and the player.
 */
public class HTBuyParams {
    public String mItemName;
    public String mPaymentDes;
    public float mItemPrice;
    public int mItemCount;
    public String mSerialNumber;
    public Activity mCurrentActivity;
    public String mItemId;
    public String mReserved;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public int mRate;

    /**
     * True when the purchase names an item and a serial number and has a positive price and
     * count.
     */
    public boolean checkIsValid(Activity activity) {
        return !TextUtils.isEmpty(mItemName) && !TextUtils.isEmpty(mSerialNumber)
                && mItemPrice > 0 && mItemCount > 0;
    }
}
