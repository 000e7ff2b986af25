/*
 * Writes a collection of street segments to a shapefile, one two-point polyline per segment with a
 * matching row of attributes. run converts each segment's two node positions from render
 * coordinates and collects the polylines, using Z polylines unless the context's Z option is NONE.
 * It then gathers string, float and boolean attribute keys across the segments and fills a DBF
 * table whose columns initDbf lays out in that same string, float, boolean order. compExtents
 * gives each polyline its bounding box, and the shapes and table are exported together to the
 * context's file name.
 */
package com.talmetra.formats.shapefile;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPolyline;
import com.bbn.openmap.dataAccess.shape.EsriPolylineList;
import com.bbn.openmap.dataAccess.shape.EsriPolylineZ;
import com.bbn.openmap.dataAccess.shape.EsriPolylineZList;
import com.bbn.openmap.dataAccess.shape.EsriShapeExport;
import com.esri.lang.cga.CGABackendInfo;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.attributes.AttributeUtilities;
import com.talmetra.cestreet.CEStreetNode;
import com.talmetra.cestreet.CEStreetSegment;
import com.talmetra.coords.CoordSysUtilities;
import com.talmetra.coords.ProjectionException;
import com.talmetra.coords.ToFromWorldDouble3D;
import com.talmetra.coords.ToFromWorldOffsetScale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.corebounce.adapters.ICoordsFormatter;
import org.corebounce.collections.CollectionUtilities;
import org.corebounce.lib3d2.trans.C3DOrigin;
import org.corebounce.rcp.Log;
import org.eclipse.core.runtime.IProgressMonitor;

public class ShapefileGraphExporter {
	private static final Log log = Activator.getDefault().log;
	ShapefileGraphExportContext ctx;
	Collection<? extends CEStreetSegment> graphObjs;
	private final CEModel model;
	public ShapefileGraphExporter(ShapefileGraphExportContext ctx, CEModel model, Collection<? extends CEStreetSegment> graphObjs) throws ProjectionException {
		this.ctx = ctx;
		this.graphObjs = graphObjs;
		this.model = model;
	}
	public void run(IProgressMonitor monitor) throws IOException {
		// The offsets are zero, and the scale is the scene coordinate system's to-meter factor, or
		// 1 when the model has no scene coordinate system.
		ToFromWorldOffsetScale tfws = new ToFromWorldOffsetScale(new ToFromWorldDouble3D(ICoordsFormatter.Orientation.RIGHT_HAND_ZUP), 0, 0, 0, model.hasSceneCS() ? model.getSceneCS().getToMeter() : 1.);
		// The task has two units per segment: one for its shape in the first loop and one for its
		// record in the second.
		monitor.beginTask("Exporting..", graphObjs.size() * 2);
        try {
			C3DOrigin origin = model.getOrigin();
	        // add shapes
			EsriGraphicList esriShapes = ctx.zOptionsType == ShapefileGraphExportContext.ZOptionsType.NONE ? new EsriPolylineList() : new EsriPolylineZList();
			// Shapes are added in the iteration order of graphObjs, and the second loop walks the
			// same collection, so record i describes shape i.
			for (CEStreetSegment o:graphObjs) {
	            final CEStreetNode n0 = o.getNode0();
				double[] p0 = (double[])CoordSysUtilities.fromRender(tfws, origin, n0.getPosition());
	            final CEStreetNode n1 = o.getNode1();
				double[] p1 = (double[])CoordSysUtilities.fromRender(tfws, origin, n1.getPosition()); // TODO don't convert 2 * N vertices 
				// Only x and y go into the vertex array; for Z polylines the heights are carried
				// separately in the SZA attribute.
				double[] vertices = new double[]{ p0[0], p0[1], p1[0], p1[1] };

				EsriPolyline shape = null;
				if (ctx.zOptionsType == ShapefileGraphExportContext.ZOptionsType.NONE)
					shape = new EsriPolyline(vertices, 1);
				else {
					shape = new EsriPolylineZ(vertices, 1);
					// SZA holds the z values of both endpoints, in the same order as the vertices.
					shape.putAttribute("SZA", new double[]{ p0[2], p1[2] });
				}
				shape.setExtents(compExtents(vertices));
				esriShapes.add(shape);
				monitor.worked(1);
			}

			HashSet<String> stringKeys = new HashSet<>();
			HashSet<String> doubleKeys = new HashSet<>();
			HashSet<String> boolKeys = new HashSet<>();

			AttributeUtilities.addKeys(graphObjs, model.getAttributeMap(), true, true, stringKeys, doubleKeys, boolKeys);
			
			final int[] maxStringLengths = AttributeUtilities.compMaxStringLengths(stringKeys, graphObjs, model);
			DbfTableModel dbf = initDbf(stringKeys, doubleKeys, boolKeys, maxStringLengths);
			// Each record appends string values, then float values, then boolean values. It
			// iterates the same three sets that initDbf read, so each value lands in its own
			// column.
			for(CEStreetSegment o:graphObjs) {
				ArrayList<Object> record = new ArrayList<>();
				for (String attrKey:stringKeys) {
					Object rawAttr = AttributeUtilities.getValueWithLegacyArrayKeysSupport(o, attrKey, CGABackendInfo.Type.STR, model);
					// error values are written as empty strings
					String strAttr = ((String)rawAttr).equals("\ue000") ? "" : (String)rawAttr;
					record.add(strAttr);
				}
				for(String attrKey:doubleKeys) {
					Object rawAttr = AttributeUtilities.getValueWithLegacyArrayKeysSupport(o, attrKey, CGABackendInfo.Type.FLOAT, model);
					// NaN float values are written as 0.
					Double doubleAttr = ((Double)rawAttr).isNaN() ? 0 : (Double)rawAttr;
					record.add(doubleAttr);
				}
				for(String attrKey:boolKeys) {
					Object rawAttr = AttributeUtilities.getValueWithLegacyArrayKeysSupport(o, attrKey, CGABackendInfo.Type.BOOL, model);
					record.add(rawAttr);
				}
				dbf.addRecord(record);
				monitor.worked(1);
			}
			
			EsriShapeExport esio = new EsriShapeExport(esriShapes, dbf, ctx.getFileName());
			esio.export();
        } catch (Throwable e) {
        	log.warning(e);
        	throw e;
        } finally {
            monitor.done();
        }
	}
	/**
	 * Lays out one DBF column per key, with all string keys first, then float keys, then boolean
	 * keys. The column index ccol runs across all three groups.
	 */
	public static DbfTableModel initDbf(HashSet<String> stringKeys, HashSet<String> doubleKeys, HashSet<String> boolKeys,
			int[] maxLengths) {
		// maxLengths must hold one entry per string key, matched by position.
		assert stringKeys.size() == maxLengths.length;

		final ArrayList<String> keys = new ArrayList<>();
		CollectionUtilities.addAll(keys, stringKeys);
		CollectionUtilities.addAll(keys, doubleKeys);
		CollectionUtilities.addAll(keys, boolKeys);
		
		// Names are shortened to at most 10 characters, the dBase column-name limit. shortCols
		// keeps the order of keys, so shortCols[ccol] names column ccol.
		final String[] shortCols = AttrKeyConverter.shorten(keys, 10);
		assert shortCols.length == stringKeys.size() + doubleKeys.size() + boolKeys.size();
		DbfTableModel dbf = new DbfTableModel(shortCols.length);
		int ccol = 0;
		// add string cols
		int nStringKeys = stringKeys.size();
		for(int scol = 0; scol < nStringKeys; scol++) {
			dbf.setDecimalCount(ccol, (byte)0);
			// String widths are capped at 255, the largest dBase character field; for example, a
			// longest value of 300 characters gives a width of 255.
			dbf.setLength(ccol, Math.min(maxLengths[scol], 255));
			dbf.setColumnName(ccol, shortCols[ccol]);
			dbf.setType(ccol, (byte)'C');
			ccol++;
		}
		// add double cols
		int nDoubleKeys = doubleKeys.size();
		for(int dcol = 0; dcol < nDoubleKeys; dcol++) {
			// Float columns are 32 characters wide with 8 decimal places.
			dbf.setDecimalCount(ccol, (byte)8);
			dbf.setLength(ccol, 32);
			dbf.setColumnName(ccol, shortCols[ccol]);
			dbf.setType(ccol, (byte)'F');
			ccol++;
		}
		// add bool cols
		int nBoolKeys = boolKeys.size();
		for(int bcol = 0; bcol < nBoolKeys; bcol++) {
			// TODO optimally only add bool keys that exist objs
			dbf.setDecimalCount(ccol, (byte)0);
			dbf.setLength(ccol, 32);
			dbf.setColumnName(ccol, shortCols[ccol]);
			// 'L' is the dBase logical type.
			dbf.setType(ccol, (byte)'L');
			ccol++;
		}
		return dbf;
	}
	/**
	 * Returns the bounding box of interleaved x,y pairs as {minY, minX, maxY, maxX} and needs at
	 * least one pair. For example, {1,5,3,2} starts at {5,1,5,1} and after the second pair becomes
	 * {2,1,5,3}.
	 */
	public static double[] compExtents(double[] points) {
		double[] extents = new double[]{ points[1], points[0], points[1], points[0] };
		final int nPoints = points.length / 2;
		for(int i = 1; i < nPoints; i++) {
			extents[0] = Math.min(extents[0], points[2 * i + 1]);
			extents[1] = Math.min(extents[1], points[2 * i]);
			extents[2] = Math.max(extents[2], points[2 * i + 1]);
			extents[3] = Math.max(extents[3], points[2 * i]);
		}
		return extents;
	}
}
