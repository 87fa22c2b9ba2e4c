// Stand-in for Baidu Navigation SDK's BNOuterTTSPlayerCallback: an app-supplied voice player.
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {
    int getTTSState();
    int playTTSText(String text, int what);
    void initTTSPlayer();
    void releaseTTSPlayer();
    void stopTTS();
    void resumeTTS();
    void pauseTTS();
    void phoneHangUp();
    void phoneCalling();
}
