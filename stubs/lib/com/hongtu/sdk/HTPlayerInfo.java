// Stand-in for the HongTu channel SDK (com.hongtu.sdk), a vendor sign-in and billing SDK that
// cannot be had: only the members the platform code calls, with plain behaviour (see HTApiImpl).
package com.hongtu.sdk;

/**
 * A role report. mType: 100 enter game, 101 level up, 102 role created, 103 exit game.
 */
public class HTPlayerInfo {
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public float mBalance;
    public String mGameVipLevel;
    public String mPartyName;
    public int mType;
}
