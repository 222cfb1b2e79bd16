/*
 * Callback set for friend queries: boolean results for apply and onIsDarenUpdated, AccountInfo
 * lists for the friend queries, and one AccountInfo for the own account.
 */
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
	public void onApplyFriendFinished(boolean result);

	public void onQueryFriendListFinished(List<AccountInfo> friends);

	public void onQueryFriendListInGameFinished(List<AccountInfo> friends);

	public void onQueryAvailablesInviteesFinished(List<AccountInfo> friends);

	public void onQueryMyAccountFinished(AccountInfo account);

	public void onIsDarenUpdated(boolean result);
}
