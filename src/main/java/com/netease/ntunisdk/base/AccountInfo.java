package com.netease.ntunisdk.base;

/**
 * Passed through unchanged between the game and the channel.
 */
public class AccountInfo {
}
