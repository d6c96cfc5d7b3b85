package com.lannorio.sdk;

/**
 * Listeners the game hands to KtPlayManager for the KTPlay community.
 */
public interface OASISKtplayListener {

    interface OnStatusChangedListener {
        void onStatusChangedListener(boolean hasNewInfo);
    }

    interface OnSoundStartListener {
        void onSoundStart();
    }

    interface OnSoundStopListener {
        void onSoundStop();
    }
}
