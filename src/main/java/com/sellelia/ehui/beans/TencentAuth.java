/*
 * Callback that hands an OAuthV2 object to the implementer through getOauth.
 */
package com.sellelia.ehui.beans;

import com.ellatro.tencent.OAuthV2;

public interface TencentAuth {
	public void getOauth(OAuthV2 oauth);
}
