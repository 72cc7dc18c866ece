package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayer: the SDK sends the game's Unity object its
 * callbacks through UnitySendMessage. This stand-in only prints each message.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}
