/*
 * Callback that receives a login result as a Gson JSON object.
 */
package com.melvinex.listener;

import com.google.gson.JsonObject;

public interface LoginResultListener {

	public void loginResult(JsonObject result);
}
