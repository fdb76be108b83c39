/*
 * Callback for decoded incoming messages; UIControl.init registers RVCanReceive.
 */
package com.melvinex.connect;

import com.melvinex.common.ReceiveData;

public interface UIListener {
	void recive(ReceiveData receiveData);
}
