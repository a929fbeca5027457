// Stand-in for the GME voice engine's context (com.tencent.TMG.ITMGContext), a vendor SDK that is
// not on Maven Central. No audio and no network: a room is only a local state, and the engine's
// events reach the delegate on the main looper, as the real engine's do after its Poll.
package com.tencent.TMG;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ITMGContext {
    public static final int AV_OK = 0;
    /** Result of EnterRoom before Init. */
    public static final int AV_ERR_CONTEXT_NOT_START = 1101;

    /** event_id values of a USER_UPDATE event. */
    public static final int ITMG_EVENT_ID_USER_ENTER = 1;
    public static final int ITMG_EVENT_ID_USER_EXIT = 2;

    public enum ITMG_MAIN_EVENT_TYPE {
        /** Extras: "result" (int, AV_OK on success), "error_info" (String). */
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
        /** Extras: "result" (int). */
        ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
        /** Extras: "event_id" (int), "user_list" (String[] of openids). */
        ITMG_MAIN_EVNET_TYPE_USER_UPDATE
    }

    public interface ITMGDelegate {
        void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    private static ITMGContext sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ITMGAudioCtrl mAudioCtrl = new ITMGAudioCtrl();
    private ITMGDelegate mDelegate;
    private String mOpenId;
    private boolean mRoomEntered;

    public static synchronized ITMGContext GetInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ITMGContext();
        }
        return sInstance;
    }

    /**
     * The sdkAppId is ignored in this stub, while the real engine's Init needs a valid app id, so
     * any id gets AV_OK here.
     */
    public int Init(String sdkAppId, String openId) {
        mOpenId = openId;
        return AV_OK;
    }

    public void SetTMGDelegate(ITMGDelegate delegate) {
        mDelegate = delegate;
    }

    /** Answers with an ENTER_ROOM event; the auth buffer is not checked here. */
    public int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        Intent data = new Intent();
        if (mOpenId == null) {
            data.putExtra("result", AV_ERR_CONTEXT_NOT_START);
            data.putExtra("error_info", "not initialized");
        } else {
            mRoomEntered = true;
            data.putExtra("result", AV_OK);
            data.putExtra("error_info", "");
        }
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, data);
        return AV_OK;
    }

    /** Leaves the room, turning mic and speaker off, and answers with an EXIT_ROOM event. */
    public int ExitRoom() {
        mRoomEntered = false;
        mAudioCtrl.EnableMic(false);
        mAudioCtrl.EnableSpeaker(false);
        Intent data = new Intent();
        data.putExtra("result", AV_OK);
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, data);
        return AV_OK;
    }

    public boolean IsRoomEntered() {
        return mRoomEntered;
    }

    public ITMGAudioCtrl GetAudioCtrl() {
        return mAudioCtrl;
    }

    private void post(final ITMG_MAIN_EVENT_TYPE type, final Intent data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.OnEvent(type, data);
                }
            }
        });
    }
}
