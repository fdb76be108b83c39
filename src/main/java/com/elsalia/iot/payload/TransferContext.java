/*
 * Reads the Transfer-Type setting once, when constructed, and builds a fresh payload object of the
 * matching form on each getTransferable call.
 */
package com.elsalia.iot.payload;

import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.util.ConstUtil;

/**
 * Chooses the payload form from the Transfer-Type setting (System.properties):
 * 1 gives TransferNative, 2 TransferEncode.
 */
public class TransferContext {
	private int transferType;

	public TransferContext() {
		try {
			transferType = Integer.parseInt(CommonUtil.getSystemProperty(ConstUtil.TRANSFER_TYPE_PROPERTY,
					String.valueOf(ConstUtil.TRANSFER_TYPE_DEFAULT)));
		} catch (NumberFormatException e) {
			// Text that is not a whole number, such as "two", falls back to 1.
			transferType = ConstUtil.TRANSFER_TYPE_DEFAULT;
		}
	}

	public int getTransferType() {
		return transferType;
	}

	public Transferable getTransferable() {
		// Only 2 selects the encrypted form; any other number, say 3 or 0, gives the native one.
		return transferType == ConstUtil.TRANSFER_TYPE_ENCODE ? new TransferEncode() : new TransferNative();
	}
}
