// Stand-in for OpenMap's DbfTableModel: column definitions and rows of a dBase table to write.
package com.bbn.openmap.dataAccess.shape;

import java.util.ArrayList;
import java.util.List;

/**
 * A dBase table in memory: one name, type ('C', 'N', 'F', 'L'), length and decimal count per
 * column, and rows of values in column order (String, Number, Boolean or null).
 */
public class DbfTableModel {

	private final String[] names;
	private final byte[] types;
	private final int[] lengths;
	private final byte[] decimals;
	private final List<List<Object>> records = new ArrayList<>();

	/** Creates a table of the given number of columns, each 'C' of length 1 until set. */
	public DbfTableModel(int columns) {
		names = new String[columns];
		types = new byte[columns];
		lengths = new int[columns];
		decimals = new byte[columns];
		for (int i = 0; i < columns; i++) {
			names[i] = "FIELD" + (i + 1);
			types[i] = 'C';
			lengths[i] = 1;
		}
	}

	public void setColumnName(int column, String name) {
		names[column] = name;
	}

	public void setType(int column, byte type) {
		types[column] = type;
	}

	public void setLength(int column, int length) {
		lengths[column] = length;
	}

	public void setDecimalCount(int column, byte decimalCount) {
		decimals[column] = decimalCount;
	}

	/** Appends a row; values in column order, missing trailing values count as null. */
	public void addRecord(List<Object> record) {
		records.add(new ArrayList<>(record));
	}

	int getColumnCount() {
		return names.length;
	}

	String getColumnName(int column) {
		return names[column];
	}

	byte getType(int column) {
		return types[column];
	}

	int getLength(int column) {
		return lengths[column];
	}

	byte getDecimalCount(int column) {
		return decimals[column];
	}

	int getRowCount() {
		return records.size();
	}

	Object getValueAt(int row, int column) {
		List<Object> record = records.get(row);
		return column < record.size() ? record.get(column) : null;
	}
}
