// Stand-in for OpenMap's EsriShapeExport: writes a shape list and its table as .shp, .shx and .dbf.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Writes polyline (3), polylineZ (13), polygon (5), polygonZ (15) and multipatch (31) lists. One
 * record per top-level graphic; the members of a nested list are the parts of its record. Z values
 * come from each part's "SZA" attribute (0 where missing); Z records also get an M block of zeros.
 * The .dbf is dBase III with UTF-8 text.
 */
public class EsriShapeExport {

	private static final int NULL_SHAPE = 0;

	private final EsriGraphicList list;
	private final DbfTableModel dbf;
	private final String base;

	/**
	 * @param path the output path, with or without ".shp"
	 */
	public EsriShapeExport(EsriGraphicList list, DbfTableModel dbf, String path) {
		this.list = list;
		this.dbf = dbf;
		this.base = path.toLowerCase(Locale.ROOT).endsWith(".shp") ? path.substring(0, path.length() - 4) : path;
	}

	/** Writes base.shp, base.shx and base.dbf. */
	public void export() throws IOException {
		int type = list.getType();
		if (type != 3 && type != 5 && type != 13 && type != 15 && type != 31)
			throw new IOException("Unsupported shape type for export: " + type);
		boolean hasZ = type == 13 || type == 15 || type == 31;

		List<byte[]> records = new ArrayList<>();
		double[] box = null; // xmin, ymin, xmax, ymax
		double[] zRange = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
		for (OMGraphic g : list) {
			List<OMPoly> parts = new ArrayList<>();
			collectParts(g, parts);
			double[] recBox = boxOf(g);
			if (parts.isEmpty() || recBox == null) {
				records.add(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL_SHAPE).array());
				continue;
			}
			box = union(box, recBox);
			records.add(encode(type, hasZ, parts, recBox, zRange));
		}
		if (list.getExtents() != null)
			box = toBox(list.getExtents());
		if (box == null)
			box = new double[4];
		if (zRange[0] > zRange[1])
			zRange = new double[2];

		int shpWords = 50;
		for (byte[] r : records)
			shpWords += 4 + r.length / 2;
		try (DataOutputStream shp = open(".shp"); DataOutputStream shx = open(".shx")) {
			writeHeader(shp, shpWords, type, box, zRange);
			writeHeader(shx, 50 + 4 * records.size(), type, box, zRange);
			int offset = 50;
			for (int i = 0; i < records.size(); i++) {
				byte[] r = records.get(i);
				shp.writeInt(i + 1);
				shp.writeInt(r.length / 2);
				shp.write(r);
				shx.writeInt(offset);
				shx.writeInt(r.length / 2);
				offset += 4 + r.length / 2;
			}
		}
		if (dbf != null)
			writeDbf();
	}

	private DataOutputStream open(String extension) throws IOException {
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(base + extension)));
	}

	/** Adds the non-empty polys of g (g itself, or the members of a nested list). */
	private static void collectParts(OMGraphic g, List<OMPoly> parts) {
		if (g instanceof OMGraphicList l) {
			for (OMGraphic m : l)
				collectParts(m, parts);
		}
		else if (g instanceof OMPoly p && p.getCoordsXY() != null && p.getCoordsXY().length >= 2)
			parts.add(p);
	}

	/** The record content of one multi- or single-part shape (little-endian). */
	private static byte[] encode(int type, boolean hasZ, List<OMPoly> parts, double[] box, double[] fileZRange) {
		int nParts = parts.size();
		int nPoints = 0;
		for (OMPoly p : parts)
			nPoints += p.getCoordsXY().length / 2;
		int size = 44 + 4 * nParts + (type == 31 ? 4 * nParts : 0) + 16 * nPoints + (hasZ ? 2 * (16 + 8 * nPoints) : 0);
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(type);
		for (double v : box)
			b.putDouble(v);
		b.putInt(nParts).putInt(nPoints);
		int start = 0;
		for (OMPoly p : parts) {
			b.putInt(start);
			start += p.getCoordsXY().length / 2;
		}
		if (type == 31)
			for (OMPoly p : parts)
				b.putInt(p instanceof EsriMultipatch mp ? mp.getMPType() : 2);
		for (OMPoly p : parts) {
			double[] xy = p.getCoordsXY();
			for (int i = 0; i + 1 < xy.length; i += 2)
				b.putDouble(xy[i]).putDouble(xy[i + 1]);
		}
		if (hasZ) {
			double[] z = new double[nPoints];
			int k = 0;
			for (OMPoly p : parts) {
				int n = p.getCoordsXY().length / 2;
				Object sza = p.getAttribute("SZA");
				double[] pz = sza instanceof double[] d ? d : new double[0];
				for (int i = 0; i < n; i++)
					z[k++] = i < pz.length ? pz[i] : 0;
			}
			double zMin = Arrays.stream(z).min().orElse(0), zMax = Arrays.stream(z).max().orElse(0);
			fileZRange[0] = Math.min(fileZRange[0], zMin);
			fileZRange[1] = Math.max(fileZRange[1], zMax);
			b.putDouble(zMin).putDouble(zMax);
			for (double v : z)
				b.putDouble(v);
			b.putDouble(0).putDouble(0); // M range and M values stay 0
		}
		return b.array();
	}

	/**
	 * The box {xmin, ymin, xmax, ymax} of g: its extents if set, else the union of a list's
	 * members, else computed from the coordinates; null when there is nothing.
	 */
	private static double[] boxOf(OMGraphic g) {
		if (g instanceof EsriGraphic eg && eg.getExtents() != null)
			return toBox(eg.getExtents());
		double[] box = null;
		if (g instanceof OMGraphicList l) {
			for (OMGraphic m : l)
				box = union(box, boxOf(m));
		}
		else if (g instanceof OMPoly p && p.getCoordsXY() != null) {
			double[] xy = p.getCoordsXY();
			for (int i = 0; i + 1 < xy.length; i += 2)
				box = union(box, new double[] { xy[i], xy[i + 1], xy[i], xy[i + 1] });
		}
		return box;
	}

	/** Extents {minY, minX, maxY, maxX} to box {xmin, ymin, xmax, ymax}. */
	private static double[] toBox(double[] e) {
		return new double[] { e[1], e[0], e[3], e[2] };
	}

	private static double[] union(double[] a, double[] b) {
		if (a == null)
			return b == null ? null : b.clone();
		if (b != null) {
			a[0] = Math.min(a[0], b[0]);
			a[1] = Math.min(a[1], b[1]);
			a[2] = Math.max(a[2], b[2]);
			a[3] = Math.max(a[3], b[3]);
		}
		return a;
	}

	/** The 100-byte header of .shp and .shx; length in 16-bit words. */
	private static void writeHeader(DataOutputStream out, int lengthWords, int type, double[] box, double[] zRange) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(100);
		b.putInt(9994).position(24);
		b.putInt(lengthWords);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
		for (double v : box)
			b.putDouble(v);
		b.putDouble(zRange[0]).putDouble(zRange[1]).putDouble(0).putDouble(0);
		out.write(b.array());
	}

	//----------------------------------------------------------------------------------

	/**
	 * Writes the dBase III table. 'L' columns are written one byte wide (the dBase width for
	 * logicals); other columns keep the model's length, and 'C' values longer than that in UTF-8
	 * are cut at a character boundary.
	 */
	private void writeDbf() throws IOException {
		int cols = dbf.getColumnCount(), rows = dbf.getRowCount();
		int[] widths = new int[cols];
		int recordLength = 1;
		for (int c = 0; c < cols; c++) {
			byte type = dbf.getType(c);
			// a logical is one byte wide in dBase
			int w = type == 'L' ? 1 : Math.max(1, Math.min(255, dbf.getLength(c)));
			widths[c] = w;
			recordLength += w;
		}
		int headerLength = 32 + 32 * cols + 1;
		ByteBuffer h = ByteBuffer.allocate(headerLength).order(ByteOrder.LITTLE_ENDIAN);
		LocalDate today = LocalDate.now();
		h.put((byte) 3).put((byte) (today.getYear() - 1900)).put((byte) today.getMonthValue()).put((byte) today.getDayOfMonth());
		h.putInt(rows).putShort((short) headerLength).putShort((short) recordLength).position(32);
		for (int c = 0; c < cols; c++) {
			byte[] name = truncate(String.valueOf(dbf.getColumnName(c)), 10);
			h.put(name).position(h.position() + 11 - name.length);
			h.put(dbf.getType(c)).position(h.position() + 4);
			h.put((byte) widths[c]).put(dbf.getType(c) == 'L' ? 0 : dbf.getDecimalCount(c)).position(h.position() + 14);
		}
		h.put((byte) 0x0D);

		try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(base + ".dbf"))) {
			out.write(h.array());
			for (int r = 0; r < rows; r++) {
				out.write(' ');
				for (int c = 0; c < cols; c++)
					out.write(field(dbf.getType(c), widths[c], dbf.getDecimalCount(c), dbf.getValueAt(r, c)));
			}
			out.write(0x1A);
		}
	}

	/** One field value, exactly width bytes. */
	private static byte[] field(byte type, int width, int decimals, Object value) {
		byte[] f = new byte[width];
		Arrays.fill(f, (byte) ' ');
		if (type == 'L') {
			f[0] = (byte) (value instanceof Boolean b ? (b ? 'T' : 'F') : '?');
		}
		else if (type == 'N' || type == 'F') {
			if (value instanceof Number n && Double.isFinite(n.doubleValue())) {
				String s = String.format(Locale.ROOT, "%." + decimals + "f", n.doubleValue());
				if (s.length() <= width) {
					byte[] sb = s.getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(sb, 0, f, width - sb.length, sb.length);
				}
			}
		}
		else if (value != null) {
			byte[] sb = truncate(String.valueOf(value), width);
			System.arraycopy(sb, 0, f, 0, sb.length);
		}
		return f;
	}

	/** UTF-8 bytes of s, cut to at most max bytes without splitting a character. */
	private static byte[] truncate(String s, int max) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		if (b.length <= max)
			return b;
		int n = max;
		while (n > 0 && (b[n] & 0xC0) == 0x80)
			n--;
		return Arrays.copyOf(b, n);
	}
}
