// Stand-in for the GME voice engine's audio control (com.tencent.TMG.ITMGAudioCtrl), a vendor SDK
// that is not on Maven Central. It only keeps the mic and speaker switches; there is no audio.
package com.tencent.TMG;

public class ITMGAudioCtrl {
    private boolean mMic;
    private boolean mSpeaker;

    public int EnableMic(boolean enable) {
        mMic = enable;
        return ITMGContext.AV_OK;
    }

    /** 1 when on, 0 when off. */
    public int GetMicState() {
        return mMic ? 1 : 0;
    }

    public int EnableSpeaker(boolean enable) {
        mSpeaker = enable;
        return ITMGContext.AV_OK;
    }

    /** 1 when on, 0 when off. */
    public int GetSpeakerState() {
        return mSpeaker ? 1 : 0;
    }
}
