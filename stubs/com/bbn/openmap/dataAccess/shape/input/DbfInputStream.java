// Stand-in for OpenMap's DbfInputStream: reads a dBase III (.dbf) table fully in the constructor.
package com.bbn.openmap.dataAccess.shape.input;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A dBase III table read into memory (UTF-8 text). 'N' and 'F' values become Double (blank or
 * unreadable: NaN); all other values become String without trailing blanks. Deleted records are
 * skipped.
 */
public class DbfInputStream {

	private final String[] columnNames;
	private final byte[] types;
	private final ArrayList<ArrayList<Object>> records = new ArrayList<>();

	/** Reads the whole table; the caller may close the stream afterwards. */
	public DbfInputStream(InputStream in) throws IOException {
		byte[] data = in.readAllBytes();
		if (data.length < 32)
			throw new EOFException("dBase file ends inside its header");
		ByteBuffer h = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int nRecords = h.getInt(4);
		int headerLength = h.getShort(8) & 0xFFFF;
		int recordLength = h.getShort(10) & 0xFFFF;

		int nFields = 0;
		while (32 + 32 * (nFields + 1) <= Math.min(headerLength, data.length) && data[32 + 32 * nFields] != 0x0D)
			nFields++;
		columnNames = new String[nFields];
		types = new byte[nFields];
		int[] lengths = new int[nFields];
		for (int i = 0; i < nFields; i++) {
			int d = 32 + 32 * i;
			columnNames[i] = new String(data, d, 11, StandardCharsets.UTF_8).replace("\0", "").trim();
			types[i] = data[d + 11];
			lengths[i] = data[d + 16] & 0xFF;
		}

		for (int r = 0; r < nRecords; r++) {
			int pos = headerLength + r * recordLength;
			if (pos + recordLength > data.length || data[pos] == 0x1A)
				break;
			if (data[pos] == '*')
				continue;
			pos++;
			ArrayList<Object> record = new ArrayList<>(nFields);
			for (int i = 0; i < nFields; i++) {
				String s = new String(data, pos, lengths[i], StandardCharsets.UTF_8);
				pos += lengths[i];
				record.add(types[i] == 'N' || types[i] == 'F' ? toDouble(s) : stripEnd(s));
			}
			records.add(record);
		}
	}

	private static Double toDouble(String s) {
		s = s.replace("\0", "").trim();
		try {
			return s.isEmpty() ? Double.NaN : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Removes trailing blanks and NULs. */
	private static String stripEnd(String s) {
		int end = s.length();
		while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == '\0'))
			end--;
		return s.substring(0, end);
	}

	/** The column names, trimmed and without NUL padding. */
	public String[] getColumnNames() {
		return columnNames;
	}

	/** The field type bytes ('C', 'N', 'F', 'L', 'D', ...), one per column. */
	public byte[] getTypes() {
		return types;
	}

	/** One list of values per (non-deleted) record, in column order. */
	public ArrayList<ArrayList<Object>> getRecords() {
		return records;
	}
}
