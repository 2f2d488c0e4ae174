package com.lantarex.android.sortedmap;

/**
 * A simple sorted mapping of keys to values.  This does all insertions
 * with a linear scan through memory, so it's not very efficient...
 */
public class StringMap {
	
	//Internal array of keys, kept in sorted order.  It is reallocated on every
	//new key, so its length is always the number of entries.
	private String[] keys = {};
	
	//Internal array of values.  This will be the same size as {@link #keys}.
	private String[] values = {};
	
	/**
	 * clear() only sets both arrays to empty ones, which the field initializers already did.
	 */
	public StringMap(){
		clear();
	}
	
	/**
	 * This is a linear scan that compares with compareTo and returns -1 when the key is absent.
	 */
	public int indexOf(String key){
		for(int i = 0; i < keys.length; i++){
			if(keys[i].compareTo(key) == 0){
				return i;
			}
		}
		return -1;
	}
	
	public void put(String key, String value){
		// Null keys are ignored. Null values are stored as "", so a present key never maps to
		// null.
		if(key == null){
			return;
		}
		if(value == null){
			value = "";
		}
		int idx = indexOf(key);
		if(idx == -1){
			//NEW KEY.  Find its place first:
			String[] newKeys = new String[keys.length+1];
			String[] newValues = new String[values.length+1];
			//Find an ordered place to put this into:
			int i = 0;
			// Stops at the first key that sorts after the new one. For example, keys {"a","c"} and
			// new key "b" give i = 1 and then {"a","b","c"}.
			while(i < keys.length && keys[i].compareTo(key) <= 0){
				i++;
			}
			if(i > 0){
				System.arraycopy(keys, 0, newKeys, 0, i);
			}
			if(i > 0){
				System.arraycopy(values, 0, newValues, 0, i);
			}
			newKeys[i] = key;
			newValues[i] = value;
			if(keys.length - i > 0){
				System.arraycopy(keys, i, newKeys, i+1, keys.length - i);
			}
			if(values.length - i > 0){
				System.arraycopy(values, i, newValues, i+1, values.length - i);
			}
			//REPLACE:
			this.keys = newKeys;
			this.values = newValues;
		}else{
			//OVERWRITE!
			values[idx] = value;
		}
	}
	
	public String get(String key){
		
		// "" comes back both for a missing key and for one stored with a null value. Null comes
		// back only for a null key.
		if(key != null){
			int idx = indexOf(key);
			if( idx == -1 ){
				return "";
			}else{
				return values[idx];
			}
		}
		return null;
	}
	
	public String keyAt(int index){
		return keys[index];
	}
	
	public int size(){
		return keys.length;
	}
	
	public String[] getKeys(){
		// Returns the internal array itself, not a copy.
		return keys;
	}
	
	public void clear(){
		keys = new String[]{};
		values = new String[]{};
	}
	
	public String toString(){
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < keys.length; i++){
			if(i != 0){
				builder.append("; ");
			}
			builder.append(keys[i]);
			builder.append(" = ");
			builder.append(values[i]);
		}
		return builder.toString();
	}
	
}
