package com.lantarex.android.scccommon.item;

import com.lantarex.android.common.appliance.HostAddress;

/**
 * An item that holds a detail value in addition to its host, port and label.
 */
public class ValueItem extends HostAddress {

	public final String detail;

	/**
	 * label2 is not set by the constructor and stays null until assigned.
	 */
	public String label2;

	public ValueItem(String hostname, int port, String label, String detail) {
		super(hostname, port, label);
		this.detail = detail;
	}
}
