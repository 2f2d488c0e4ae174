package com.lantarex.android.scccommon.item;

import com.lantarex.android.common.appliance.HostAddress;

/**
 * An item that holds a single text value.
 */
public class PlainItem extends HostAddress {
	/**
	 * Calls the parent with a null host, port 0 and a null label, so only value carries data.
	 */
	public String value;

	protected PlainItem() {
		super(null, 0, null);
	}

}
