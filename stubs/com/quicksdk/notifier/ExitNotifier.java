/* Stand-in for the game-channel SDK's ExitNotifier, as the game implements it. */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
