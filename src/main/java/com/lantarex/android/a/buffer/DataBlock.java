package com.lantarex.android.a.buffer;

import com.lantarex.android.sortedmap.EmptyBytes;

public class DataBlock {
	private int offset;
	private int length;
	/**
	 * The constructor always replaces this default with the array it is given.
	 */
	private int[] data = EmptyBytes.EMPTY_INTS;

	public DataBlock(int offset, int length, int[] bytes) {
		this.offset = offset;
		this.length = length;
		this.data = bytes;
	}
}
