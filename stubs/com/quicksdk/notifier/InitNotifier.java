/* Stand-in for the game-channel SDK's InitNotifier, as the game implements it. */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
