/*
 * Connects the game to GME voice rooms. openGme and joinRoom first go through initEngine, which
 * gets the GME token from GmeApi and initialises the ITMGContext engine once. joinRoom then asks
 * the GME host for the room and, on success, has the engine enter the id the host answered with.
 * The engine reports back through mDelegate, which keeps mRoomId and the member set mUserIds in
 * step and forwards each change to the single registered GmeOnEventCallback. exitRoom tells the
 * host and the engine at once, and the engine's exit event clears the room state.
 */
package com.obvivan.sdk;

import android.content.Context;
import android.content.Intent;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.IPublicPlugin;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.GmeApi;
import com.tencent.TMG.ITMGContext;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Voice rooms (GME): the GME host keeps the rooms (GmeApi), the voice engine carries the audio.
 * Loaded by name from the PLUGIN config; getInstance gives the object the loader made. Every
 * GmeOnEventCallback call comes on the main thread.
 */
public class ProxySdkGmePlugin extends IPublicPlugin {
    private static final String TAG = "ProxySdkGmePlugin";
    /**
     * The constructor stores every new instance here, so the latest one built wins; getInstance
     * creates one only when none exists.
     */
    private static ProxySdkGmePlugin sInstance;

    /**
     * One listener at a time: a later setGmeOnEventCallback replaces it, and null silences events.
     */
    private GmeOnEventCallback mCallback;
    /**
     * Set after the first Init whatever it returned and never cleared, so later calls skip Init
     * and go straight on.
     */
    private boolean mEngineInited;
    /**
     * Set from the host's answer before EnterRoom, and cleared when entering fails or the room is
     * left.
     */
    private String mRoomId = "";
    /** Members' openids of the joined room, from the GME host's answer and the engine's updates. */
    private final Set<String> mUserIds = new LinkedHashSet<>();
    /**
     * The host's member list from the last successful join answer, copied into mUserIds once the
     * engine confirms entry; null when that answer has no "members" array.
     */
    private JSONArray mJoinMembers;

    public ProxySdkGmePlugin() {
        sInstance = this;
    }

    public static synchronized ProxySdkGmePlugin getInstance() {
        if (sInstance == null) {
            sInstance = new ProxySdkGmePlugin();
        }
        return sInstance;
    }

    /**
     * 打开语音：换取GME token并初始化语音引擎，之后才能进房间。
     */
    @Override
    public void openGme(JSONObject jsonobj) {
        super.openGme(jsonobj);
        initEngine(new Runnable() {
            @Override
            public void run() {
                GfLogUtil.d(TAG, "openGme engine ready");
            }
        });
    }

    public void setGmeOnEventCallback(GmeOnEventCallback callback) {
        mCallback = callback;
    }

    public boolean isRoomEntered() {
        return engine().IsRoomEntered();
    }

    public boolean getMicState() {
        // The audio controller reports 1 for on; any other value reads as off.
        return engine().GetAudioCtrl().GetMicState() == 1;
    }

    public boolean getSpeakerState() {
        return engine().GetAudioCtrl().GetSpeakerState() == 1;
    }

    /**
     * The joined room's id, or "" outside a room.
     */
    public String getRoomId() {
        return mRoomId;
    }

    public int getUserCount() {
        return mUserIds.size();
    }

    /**
     * The player's own room ("room_" + user id) is stored on the GME host first; any other id must
     * be a room the host knows. The engine then enters the id the host answers with.
     */
    public void joinRoom(final String roomId, final int roomType) {
        initEngine(new Runnable() {
            @Override
            public void run() {
                Api.HttpCallback callback = new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Falls back to the requested id when the answer has no "room_id".
                        mRoomId = data.optString("room_id", roomId);
                        mJoinMembers = data.optJSONArray("members");
                        // The GME host gives no auth buffer.
                        engine().EnterRoom(mRoomId, roomType, new byte[0]);
                    }

                    @Override
                    public void onSuccess(JSONArray data) {
                    }

                    @Override
                    public void onFail() {
                        // A host failure ends here: the engine never enters and mRoomId keeps its
                        // earlier value.
                        if (mCallback != null) {
                            mCallback.isEnterRoomSuccess(false);
                        }
                    }

                    @Override
                    public void onResponse() {
                    }
                };
                // With sNewUid "42", for example, "room_42" goes to storeRoom and "room_7" goes to
                // userJoinRoom.
                if (roomId.equals("room_" + GfSDKConfig.sNewUid)) {
                    GmeApi.storeRoom(null, callback);
                } else {
                    GmeApi.userJoinRoom(null, roomId, callback);
                }
            }
        });
    }

    /**
     * Leaves the room on the GME host and in the engine; isExitRoomSuccess follows the engine.
     */
    public void exitRoom() {
        GmeApi.outRoom(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
        // Runs without waiting for the host, whose answer is ignored, so the engine leaves even if
        // the host call fails; room state is cleared only when the engine's exit event arrives.
        engine().ExitRoom();
    }

    public void enableMic(boolean enable) {
        engine().GetAudioCtrl().EnableMic(enable);
    }

    public void enabelSpeaker(boolean enable) {
        engine().GetAudioCtrl().EnableSpeaker(enable);
    }

    private ITMGContext engine() {
        // ITMGContext.GetInstance is asked on every use with the application context; no engine
        // reference is kept.
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        return ITMGContext.GetInstance(context);
    }

    /**
     * Exchanges (or reuses) the GME token, initialises the engine once with the player's GME
     * openid and the HH_GME_APPID config, then runs next. A failed exchange never runs next.
     */
    private void initEngine(final Runnable next) {
        GmeApi.exchangeGmeToken(new GmeApi.ExchangeTokenCallback() {
            @Override
            public void onExchangeToken(String token) {
                if (!mEngineInited) {
                    String appId = PlatformConfig.getInstance().getData("HH_GME_APPID", "");
                    // Init takes the config's app id and the player's GME openid; its result is
                    // only logged.
                    int result = engine().Init(appId, UserManager.getInstance().getGmeOpenid());
                    GfLogUtil.d(TAG, "init engine result=" + result);
                    // The delegate is attached right after Init, so enter, exit and member events
                    // reach mDelegate.
                    engine().SetTMGDelegate(mDelegate);
                    mEngineInited = true;
                }
                // Runs after every successful exchange, whether or not Init ran this time.
                next.run();
            }
        });
    }

    private final ITMGContext.ITMGDelegate mDelegate = new ITMGContext.ITMGDelegate() {
        @Override
        public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data) {
            GfLogUtil.d(TAG, "OnEvent " + type);
            switch (type) {
                case ITMG_MAIN_EVENT_TYPE_ENTER_ROOM: {
                    // A missing "result" extra defaults to -1, which counts as failure.
                    boolean success = data.getIntExtra("result", -1) == ITMGContext.AV_OK;
                    // Cleared on every enter, so members of an earlier room never carry over.
                    mUserIds.clear();
                    if (success && mJoinMembers != null) {
                        for (int i = 0; i < mJoinMembers.length(); i++) {
                            // optString(i) turns non-string entries into text; duplicates collapse
                            // in the set.
                            mUserIds.add(mJoinMembers.optString(i));
                        }
                    }
                    if (!success) {
                        mRoomId = "";
                    }
                    if (mCallback != null) {
                        // Order: the success flag first, then one inRoomUserid per member, then
                        // the count; a failure sends only the flag.
                        mCallback.isEnterRoomSuccess(success);
                        if (success) {
                            for (String userId : mUserIds) {
                                mCallback.inRoomUserid(userId);
                            }
                            mCallback.getuserCount(mUserIds.size());
                        }
                    }
                    break;
                }
                case ITMG_MAIN_EVENT_TYPE_EXIT_ROOM:
                    mRoomId = "";
                    mUserIds.clear();
                    if (mCallback != null) {
                        // The engine's exit event is always reported as success.
                        mCallback.isExitRoomSuccess(true);
                    }
                    break;
                case ITMG_MAIN_EVNET_TYPE_USER_UPDATE: {
                    // Defaults to 0 when absent; only the enter and exit ids change the set.
                    int eventId = data.getIntExtra("event_id", 0);
                    String[] users = data.getStringArrayExtra("user_list");
                    if (users == null) {
                        break;
                    }
                    for (String userId : users) {
                        if (eventId == ITMGContext.ITMG_EVENT_ID_USER_ENTER) {
                            // add and remove return false for a member already in or already out,
                            // so nothing is announced twice: with {a,b} and an enter of [b,c],
                            // only c is announced and the count becomes 3.
                            if (mUserIds.add(userId) && mCallback != null) {
                                mCallback.inRoomUserid(userId);
                            }
                        } else if (eventId == ITMGContext.ITMG_EVENT_ID_USER_EXIT) {
                            if (mUserIds.remove(userId) && mCallback != null) {
                                mCallback.exitRoomUserid(userId);
                            }
                        }
                    }
                    if (mCallback != null) {
                        // Sent after every update event that carries a list, even when nothing
                        // changed.
                        mCallback.getuserCount(mUserIds.size());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public interface GmeOnEventCallback {
        void isEnterRoomSuccess(Boolean isInRoom);

        void inRoomUserid(String userid);

        void getuserCount(int count);

        void exitRoomUserid(String userid);

        void isExitRoomSuccess(Boolean isExitRoom);
    }
}
