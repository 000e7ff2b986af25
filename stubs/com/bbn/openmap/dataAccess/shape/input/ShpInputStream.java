// Stand-in for OpenMap's ShpInputStream: reads the shapes of a .shp file into an EsriGraphicList.
package com.bbn.openmap.dataAccess.shape.input;

import com.bbn.openmap.dataAccess.shape.EsriGraphic;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriMultipatch;
import com.bbn.openmap.dataAccess.shape.EsriMultipatchList;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.dataAccess.shape.EsriPolygonZ;
import com.bbn.openmap.dataAccess.shape.EsriPolygonZList;
import com.bbn.openmap.dataAccess.shape.EsriPolyline;
import com.bbn.openmap.dataAccess.shape.EsriPolylineList;
import com.bbn.openmap.dataAccess.shape.EsriPolylineZ;
import com.bbn.openmap.dataAccess.shape.EsriPolylineZList;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads a .shp file. Points (1, 11), polylines (3, 13, 23), polygons (5, 15, 25) and multipatches
 * (31) become graphics; null, multipoint and pointM records are skipped. Every top-level graphic
 * gets "SHAPE_INDEX_ATTRIBUTE" (1-based record number); z values go to "SZA", measures to "SMA".
 * A record of several parts becomes a nested list of its parts.
 */
public class ShpInputStream {

	private final InputStream in;

	public ShpInputStream(InputStream in) {
		this.in = in;
	}

	/** Reads the whole stream; the returned list's getType() is the header's shape type. */
	public EsriGraphicList getGeometry() throws IOException {
		byte[] data = in.readAllBytes();
		if (data.length < 100)
			throw new EOFException("Shapefile ends inside its header (" + data.length + " of 100 bytes)");
		ByteBuffer header = ByteBuffer.wrap(data, 0, 100);
		if (header.getInt(0) != 9994)
			throw new IOException("Not a shapefile (file code " + header.getInt(0) + ")");
		header.order(ByteOrder.LITTLE_ENDIAN);
		EsriGraphicList list = newList(header.getInt(32));
		list.setExtents(extents(header.getDouble(36), header.getDouble(44), header.getDouble(52), header.getDouble(60)));

		int pos = 100;
		int recNum = 0;
		while (pos + 8 <= data.length) {
			int length = 2 * ByteBuffer.wrap(data, pos + 4, 4).getInt();
			pos += 8;
			recNum++;
			ByteBuffer rec = ByteBuffer.wrap(data, pos, length).slice().order(ByteOrder.LITTLE_ENDIAN);
			pos += length;
			OMGraphic g = readRecord(rec);
			if (g != null) {
				g.putAttribute("SHAPE_INDEX_ATTRIBUTE", recNum);
				list.add(g);
			}
		}
		return list;
	}

	/** The list class matching a shape type, or a plain EsriGraphicList of that type. */
	private static EsriGraphicList newList(int type) {
		return switch (type) {
		case 3 -> new EsriPolylineList();
		case 13 -> new EsriPolylineZList();
		case 5 -> new EsriPolygonList();
		case 15 -> new EsriPolygonZList();
		case 31 -> new EsriMultipatchList();
		default -> new EsriGraphicList(type);
		};
	}

	private static double[] extents(double xMin, double yMin, double xMax, double yMax) {
		return new double[] { yMin, xMin, yMax, xMax };
	}

	/** One record's content, or null for a skipped or empty record. */
	private static OMGraphic readRecord(ByteBuffer rec) {
		if (rec.remaining() < 4)
			return null;
		int type = rec.getInt();
		switch (type) {
		case 1:
		case 11:
			double x = rec.getDouble(), y = rec.getDouble();
			OMPoint p = new OMPoint(y, x);
			if (type == 11)
				p.putAttribute("SZA", rec.getDouble());
			return p;
		case 3:
		case 5:
		case 13:
		case 15:
		case 23:
		case 25:
		case 31:
			return readPoly(type, rec);
		default:
			return null;
		}
	}

	private static OMGraphic readPoly(int type, ByteBuffer rec) {
		double[] extents = extents(rec.getDouble(), rec.getDouble(), rec.getDouble(), rec.getDouble());
		int nParts = rec.getInt(), nPoints = rec.getInt();
		if (nParts <= 0 || nPoints <= 0)
			return null;
		int[] starts = new int[nParts + 1];
		for (int i = 0; i < nParts; i++)
			starts[i] = rec.getInt();
		starts[nParts] = nPoints;
		int[] partTypes = new int[nParts];
		if (type == 31)
			for (int i = 0; i < nParts; i++)
				partTypes[i] = rec.getInt();
		double[] xy = readDoubles(rec, 2 * nPoints);
		boolean hasZ = type == 13 || type == 15 || type == 31;
		double[] z = hasZ ? readRange(rec, nPoints) : null;
		// the M block is optional for Z types; the content length tells
		double[] m = type != 3 && type != 5 && rec.remaining() >= 16 + 8 * nPoints ? readRange(rec, nPoints) : null;

		int base = type == 23 ? 13 : type == 25 ? 5 : type;
		OMPoly[] parts = new OMPoly[nParts];
		for (int i = 0; i < nParts; i++) {
			int s = starts[i], e = starts[i + 1];
			double[] pxy = Arrays.copyOfRange(xy, 2 * s, 2 * e);
			parts[i] = switch (base) {
			case 3 -> new EsriPolyline(pxy, 0);
			case 13 -> new EsriPolylineZ(pxy, 0);
			case 5 -> new EsriPolygon(pxy, 0, isCounterClockwise(pxy));
			case 15 -> new EsriPolygonZ(pxy, 0, isCounterClockwise(pxy));
			default -> new EsriMultipatch(pxy, 0, partTypes[i]);
			};
			if (z != null)
				parts[i].putAttribute("SZA", Arrays.copyOfRange(z, s, e));
			if (m != null)
				parts[i].putAttribute("SMA", Arrays.copyOfRange(m, s, e));
		}
		if (nParts == 1) {
			((EsriGraphic) parts[0]).setExtents(extents);
			return parts[0];
		}
		EsriGraphicList list = newList(base);
		for (OMPoly part : parts)
			list.add(part);
		list.setExtents(extents);
		if (z != null)
			list.putAttribute("SZA", z);
		return list;
	}

	private static double[] readDoubles(ByteBuffer rec, int n) {
		double[] d = new double[n];
		rec.asDoubleBuffer().get(d);
		rec.position(rec.position() + 8 * n);
		return d;
	}

	/** Skips a min/max pair and reads n values. */
	private static double[] readRange(ByteBuffer rec, int n) {
		rec.getDouble();
		rec.getDouble();
		return readDoubles(rec, n);
	}

	/** A ring running counter-clockwise is a hole in a shapefile polygon. */
	private static boolean isCounterClockwise(double[] xy) {
		int n = xy.length / 2;
		double a = 0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			a += xy[2 * i] * xy[2 * j + 1] - xy[2 * j] * xy[2 * i + 1];
		}
		return a > 0;
	}
}
