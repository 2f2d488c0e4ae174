/*
 * Builds a tree of categories, each holding subcategories whose data is either a key-value list or
 * a column table, and encodes one subcategory's data on request. Callers wrap a Map or Table with
 * getListSubcategory or getTableSubcategory, add subcategories to a Category and categories here.
 * replace later swaps a subcategory's content by matching names. getData looks up
 * "category.subcategory" and encodes LIST data as numbered keys and TABLE data transposed into
 * per-column lists, all through KeyValueCodec. Getters return copied lists, but the Subcategory
 * objects inside are shared, which is how merge changes stored data.
 */
package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.sortedmap.Checks;
import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.StringMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * System information data, structured in three tiers: categories, the subcategories within them, and the list or
 * table data each subcategory holds.
 */
public class SysInfoCategories {
	/**
	 * Column formats for tables. getData appends a format's wire code to the column key, except
	 * for DEFAULT, whose code is never added.
	 */
	public enum DataFormat {
		PERCENT("%"),
		BYTES("b"),
		NUMERIC("#"),
		TIMESTAMP("t"),
		TRANSLATABLE("!"),
		ACTIONS("a"),
		ITEMID("i"),
		DEFAULT("");
		private String m_wireFormat;

		private String getWireFormat()
		{
			return m_wireFormat;
		}
		
		DataFormat(String wireFormat) {
			m_wireFormat = wireFormat;
		}
	}

	/**
	 * toString gives "list" or "table", which SysInfoSerializer writes as each subcategory's
	 * value.
	 */
	enum DataLayout {
		LIST,
		TABLE;
		@Override
		public String toString() {
			return this.name().toLowerCase();
		}
	};

	/**
	 * The row lists are stored as given, while column types are copied into a new list that the
	 * constructor pads.
	 */
	public static class Table {

		private List<List<Object>> rows;
		private List<String> columnNames;
		private List<DataFormat> columnTypes;

		public Table(String[] columnNames, DataFormat[] columnTypes, List<Object>[] rows) {
			this(Arrays.asList(columnNames), Arrays.asList(columnTypes), Arrays.asList(rows));
		}

		public Table(String[] columnNames, DataFormat[] columnTypes, List<List<Object>> rows) {
			this(Arrays.asList(columnNames), (columnTypes == null) ? null : Arrays.asList(columnTypes), rows);
		}

		public Table(List<String> columnNames, List<DataFormat> columnTypes, List<List<Object>> rows) {
			this.columnNames = columnNames;
			if (columnTypes != null) {
				this.columnTypes = new ArrayList<DataFormat>(columnTypes);
			} else {
				this.columnTypes = new ArrayList<DataFormat>();
			}
			this.rows = rows;

			// Pads the column types so every column name has a format: null entries become DEFAULT
			// and missing trailing entries are appended. For example, names [a, b, c] with types
			// [PERCENT, null] become [PERCENT, DEFAULT, DEFAULT]. At i=1, get(1) is null, so it is
			// set; at i=2, size-1=1<2, so DEFAULT is added. This padding lets getData call
			// columnTypes.get(i) for each column.
			for (int i = 0; i < this.columnNames.size(); i++) {
				if ((this.columnTypes.size() - 1 < i) || this.columnTypes.get(i) == null) {
					if (this.columnTypes.size() - 1 < i) {
						this.columnTypes.add(i, DataFormat.DEFAULT);
					} else {
						this.columnTypes.set(i, DataFormat.DEFAULT);
					}
				}
			}
		}
	}

	public static class Subcategory {

		static class ActionDefinition {

			public String fullLabel = "";
			public String shortLabel = "";
			public String description = "";
			public String confirmation = "";
			public ActionIcon actionIcon = ActionIcon.DEFAULT;	
			public String typeID = "";
			
			public ActionDefinition(String fullLabel, String shortLabel, String description, String confirmation, ActionIcon actionIcon, String typeID)
			{
				this.fullLabel = fullLabel;
				this.shortLabel = shortLabel;
				this.description = description;
				this.confirmation = confirmation;
				this.actionIcon = actionIcon;
				this.typeID = typeID;
			}
			
			/**
			 * Encodes the six fields under fixed keys, with the icon as its wire code.
			 * SysInfoSerializer appends this string to the subcategory's key vector.
			 */
			public String serialize()
			{
				StringMap blob = new StringMap();
				blob.put("label", fullLabel);
				blob.put("short_label", shortLabel);
				blob.put("description", description);
				blob.put("confirmation", confirmation);
				blob.put("icon", actionIcon.getWireFormat());
				blob.put("type_id", typeID);
				return KeyValueCodec.encodeMap(blob);
			}

		}

		enum ActionIcon {
			PROCESS_KILL("process_kill"),
			PROCESS_STOP("process_stop"),
			SERVICE_START("service_start"),
			SERVICE_STOP("service_stop"),
			SERVICE_PAUSE("service_pause"),
			SERVICE_RESTART("service_restart"),
			SERVICE_RESUME("service_resume"),
			PROGRAM_UNINSTALL("program_uninstall"),
			DEFAULT("");

			private String m_wireFormat;
			
			private String getWireFormat()
			{
				return m_wireFormat;
			}
			
			ActionIcon(String wireFormat) {
				m_wireFormat = wireFormat;
			}
		}

		int sortOrder;
		String name;
		/**
		 * getActionDefinitions returns this list itself, so entries added through it are what
		 * SysInfoSerializer writes.
		 */
		ArrayList<ActionDefinition> actionDefinitions = new ArrayList<ActionDefinition>();

		DataLayout layout;

		/**
		 * Holds a Map for LIST and a Table for TABLE. getData casts by layout, so the two must
		 * match, which the factory methods ensure.
		 */
		private Object data;

		private Subcategory(int sortOrder, String name, DataLayout layout, Object data) {
			Checks.notNull(name, layout);
			this.sortOrder = sortOrder;
			this.name = name;
			this.data = data;
			this.layout = layout;
		}

		public static Subcategory getTableSubcategory(int sortOrder, String name, Table table) {
			// A null table is replaced by an empty one, so getData always has a Table to read.
			if (table == null) {
				table = new Table(new ArrayList<String>(), new ArrayList<DataFormat>(), new ArrayList<List<Object>>());
			}
			return new Subcategory(sortOrder, name, DataLayout.TABLE, table);
		}

		public static Subcategory getListSubcategory(int sortOrder, String name, Map<String, Object> map) {
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return new Subcategory(sortOrder, name, DataLayout.LIST, map);
		}

		/**
		 * Copies every field from other by reference, so the action list and data are shared, not
		 * duplicated. When called from replace, the name is unchanged because the match was made
		 * by name.
		 */
		public void merge(Subcategory other) {
			actionDefinitions = other.actionDefinitions;
			data = other.data;
			layout = other.layout;
			name = other.name;
			sortOrder = other.sortOrder;
		}

		/**
		 * Returns the action definitions for this subcategory.
		 */
		ArrayList<ActionDefinition> getActionDefinitions()
		{
			return actionDefinitions;
		}


		public String getName() {
			return name;
		}

	}

	public static class Category {
		String name;
		private List<Subcategory> subcategories = new ArrayList<Subcategory>();

		public Category(int sortOrder, String name) {
			Checks.notNull(name);
			this.name = name;
		}

		public void addSubcategory(Subcategory... subcategories) {
			this.subcategories.addAll(Arrays.asList(subcategories));
		}

		/**
		 * The list is a copy, but the Subcategory objects in it are the stored ones.
		 */
		public List<Subcategory> getSubcategories() {
			return new ArrayList<Subcategory>(subcategories);
		}
	}

	private List<Category> categories = new ArrayList<Category>();

	/**
	 * Searches every category with the given name and merges into the first subcategory whose name
	 * matches. If nothing matches, nothing is added. The loops run over copies, but merge mutates
	 * the shared objects, so the change is kept.
	 */
	public void replace(String categoryName, Subcategory subcategory) {
		String subcategoryName = subcategory.getName();
		for (SysInfoCategories.Category category : getCategories()) {
			if (category.name.equals(categoryName)) {
				for (SysInfoCategories.Subcategory currentSubcategory : category.getSubcategories()) {
					if (currentSubcategory.name.equals(subcategoryName)) {
						currentSubcategory.merge(subcategory);
						break;
					}

				}
			}
		}
	}

	public void addCategory(Category... categories) {
		this.categories.addAll(Arrays.asList(categories));
	}

	public List<Category> getCategories() {
		return new ArrayList<Category>(categories);
	}

	/**
	 * Takes a listing in the form category.subcategory and returns the encoded data of that subcategory, or an empty
	 * string if it is not found.
	 */
	public String getData(String listing) {
		// Splits on a literal dot and needs exactly two parts. For example, "a.b.c" gives 3 parts
		// and "a." gives 1, because the trailing empty part is dropped; both throw.
		String[] categoryAndTag = listing.split("\\.");
		if (categoryAndTag.length != 2) {
			throw new IllegalArgumentException("Listing sent to getData is malformed.");
		}

		String category = categoryAndTag[0];
		String tag = categoryAndTag[1];

		// Find the correct data
		for (Category c : getCategories()) {
			// Only the first category whose name matches is searched. If none of its subcategories
			// match, the method returns "" at once.
			if (c.name.equals(category)) {
				for (Subcategory d : c.getSubcategories()) {
					if (d.name.equals(tag)) {
						StringMap value = new StringMap();
						switch (d.layout) {
						case LIST:
							Map<String, Object> listEntries = (Map<String, Object>) d.data;

							// Keys are numbered in the map's iteration order, for example "1;cpu;"
							// and "2;ram;". A null value is encoded as "".
							int id = 1;
							for (String key : listEntries.keySet()) {
								Object rawData = listEntries.get(key);

								String stringData = (rawData == null) ? "" : rawData.toString();
								value.put(id + ";" + key + ";", stringData);
								id++;
							}
							break;

						case TABLE:
							Table t = (Table) d.data;

							// Transpose table...
							List<List<String>> columns = new ArrayList<List<String>>();
							// There is one column per column name, so cells beyond the last column
							// name are ignored.
							for (int i = 0; i < t.columnNames.size(); i++) {
								columns.add(new ArrayList<String>());
							}
							// A row shorter than the column count yields "" for the missing cells,
							// through the caught IndexOutOfBoundsException. With names [Name,
							// Size] and row [x], Name gets "x" and Size gets "".
							for (List<Object> row : t.rows) {
								for (int i = 0, e = columns.size(); i < e; i++) {
									Object cell = null;
									try {
										cell = row.get(i);
									} catch (IndexOutOfBoundsException ex) {
									}
									columns.get(i).add(cell == null ? "" : cell.toString());
								}
							}


							for (int i = 0; i < columns.size(); i++) {
								String colName = t.columnNames.size() <= i ? "" : t.columnNames.get(i);
								// Builds a key such as "1;Name;" for a DEFAULT column, or
								// "2;Size;b;" for a BYTES column.
								String tableColumn = (i + 1) + ";" + colName + ";";

								if (t.columnTypes.get(i) != DataFormat.DEFAULT) {
									tableColumn += t.columnTypes.get(i).getWireFormat() + ";";
								}

								String columnData = KeyValueCodec.encodeList(columns.get(i));
								value.put(tableColumn, columnData);
							}
							break;

						default:
							throw new Error(d.layout + " is not handled appropriately in getData");
						}
						// The whole map of entries or columns is encoded as one string.
						return KeyValueCodec.encodeMap(value);
					}
				}
				return "";
			}
		}
		return "";
	}
}
