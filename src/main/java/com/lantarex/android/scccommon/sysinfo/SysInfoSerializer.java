/*
 * Serializes the category tree's structure, not its list or table data, into UTF-8 bytes. Each
 * category key is "id;name;", numbered from 1 in list order. Its value is an encoded map from a
 * vector of sortOrder, name and serialized actions to the layout text "list" or "table". The data
 * itself is fetched separately through getData.
 */
package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.StringMap;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/** Collection of static serialize functions for SysInfo objects **/
public class SysInfoSerializer {

	public static byte[] toBytes(SysInfoCategories categories) {
		StringMap output = new StringMap();

		int catId = 1;

		for (SysInfoCategories.Category category : categories.getCategories()) {
			StringMap categoryOutput = new StringMap();
			for (SysInfoCategories.Subcategory subcategory : category.getSubcategories()) {
				Vector<String> v = new Vector<String>();
				v.add(String.valueOf(subcategory.sortOrder));
				v.add(subcategory.name);
				if (!subcategory.actionDefinitions.isEmpty()) {
					for (SysInfoCategories.Subcategory.ActionDefinition action : subcategory.actionDefinitions) {
						v.add(action.serialize());
					}
				}
				categoryOutput.put(KeyValueCodec.encodeVector(v), subcategory.layout.toString());
			}
			output.put(catId + ";" + category.name + ";", KeyValueCodec.encodeMap(categoryOutput));
			catId++;
		}
		try {
			// UTF-8 is a charset every Java platform must support, so the RuntimeException wrap is
			// not expected to run.
			return KeyValueCodec.encodeMap(output).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
