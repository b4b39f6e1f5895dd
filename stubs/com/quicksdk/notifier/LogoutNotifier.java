/* Stand-in for the game-channel SDK's LogoutNotifier, as the game implements it. */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
