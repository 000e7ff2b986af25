/*
 * Writes the geometry and attributes of a set of derivables to a shapefile and its DBF table. run
 * first turns each derivable's geometry container into rings in world units, building 2D polygons,
 * PolygonZ shapes or multipatches according to the context's 3D option. It then collects string,
 * numeric and boolean attribute keys and fills one DBF record per derivable, reading the values on
 * the SWT thread. getRingVertexCoords extracts and closes one face's ring, using revert to flip
 * outer rings, and the two revert overloads share one static scratch buffer through getClone. The
 * shapes and the table go to EsriShapeExport together with the context's filename.
 */
package com.talmetra.formats.shapefile;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriMultipatch;
import com.bbn.openmap.dataAccess.shape.EsriMultipatchList;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.dataAccess.shape.EsriPolygonZ;
import com.bbn.openmap.dataAccess.shape.EsriPolygonZList;
import com.bbn.openmap.dataAccess.shape.EsriShapeExport;
import com.esri.lang.cga.CGABackendInfo;
import com.esri.prt.clients.ce.IDerivable;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.attributes.AttributeUtilities;
import com.talmetra.coords.CoordSysUtilities;
import com.talmetra.coords.ProjectionException;
import com.talmetra.coords.ToFromWorldDouble3D;
import com.talmetra.coords.ToFromWorldOffsetScale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.corebounce.adapters.ICoordsFormatter;
import org.corebounce.lib3d2.buffers.IC3DGeometryContainer;
import org.corebounce.lib3d2.buffers.IC3DGeometryContainerUtils;
import org.corebounce.lib3d2.trans.C3DOrigin;
import org.corebounce.rcp.Log;
import org.corebounce.threads.Exec;
import org.corebounce.threads.ExecDomain;
import org.corebounce.ui.GuardedRunnable;
import org.corebounce.util.ClassUtilities;
import org.eclipse.core.runtime.IProgressMonitor;

public class ShapefileIShapeExporter {
	private static final Log	log							= Activator.getDefault().log;
	ShapefileShapeExportContext	ctx;
	IDerivable[]				derivables;
	private final CEModel		model;

	public ShapefileIShapeExporter(ShapefileShapeExportContext ctx, CEModel model, IDerivable[] derivables) throws ProjectionException {
		this.ctx = ctx;
		this.derivables = derivables;
		this.model = model;

	}

	/**
	 * Copies face idx into ret: ret[0] gets its x,y pairs and ret[1], only when z is true, its z
	 * values, each closed by repeating the first vertex. faces holds a vertex count per face and
	 * indices lists the vertex numbers face after face, so the face starts at the sum of the
	 * earlier counts. With faces {3,4} and idx 1 the offset is 3, and four vertices give 8 xy
	 * values and a closed array of 10. coords holds x,y,z per vertex. The face needs at least one
	 * vertex, and when z is false ret[1] keeps whatever it held.
	 */
	static void getRingVertexCoords(double coords[], int indices[], int faces[], int idx, boolean isHole, boolean z, double[][] ret) {
		int offset = 0;
		for (int i = 0; i < idx; i++)
			offset = offset + faces[i];
		int faceCount = faces[idx];

		double[] xy = new double[faceCount * 2];
		double[] zs = null;
		if (z) {
			zs = new double[faceCount];
		}

		for (int i = 0; i < faceCount; i++) {
			xy[i * 2] = coords[3 * indices[offset + i] + 0];
			xy[i * 2 + 1] = coords[3 * indices[offset + i] + 1];
			if (z)
				zs[i] = coords[3 * indices[offset + i] + 2];
		}

		// Outer rings are flipped and hole rings keep their order, so the two end up with opposite
		// winding.
		if (!isHole) {
			if (z)
				revert(xy, zs);
			else
				revert(xy);
		}

		// close ring
		double[] closed = new double[xy.length + 2];
		System.arraycopy(xy, 0, closed, 0, xy.length);
		closed[closed.length - 2] = xy[0];
		closed[closed.length - 1] = xy[1];
		// Each call allocates new arrays, so callers can reuse ret while the shapes built earlier
		// keep the arrays they were given.
		ret[0] = closed;

		if (z) {
			// close ring, repeating the first z value
			double[] closedZ = new double[zs.length + 1];
			System.arraycopy(zs, 0, closedZ, 0, zs.length);
			closedZ[closedZ.length - 1] = zs[0];
			ret[1] = closedZ;
		}
	}

	/**
	 * Builds all the shapes, then the attribute table, then writes both. The monitor is sized at
	 * two units per derivable, one from the geometry loop and one from the record loop. Any error
	 * is logged and rethrown, the monitor is closed in every case, and the completion line is
	 * printed only when the export returns normally.
	 */
	public void run(IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Exporting..", 2 * derivables.length);
		EsriGraphicList shapes = null;
		C3DOrigin origin = this.model.getOrigin();
		// Converts render coordinates to world units with no offset, scaled by the scene
		// coordinate system's meter factor, or by 1.0 when the model has none.
		ToFromWorldOffsetScale toFromWorld = new ToFromWorldOffsetScale(new ToFromWorldDouble3D(ICoordsFormatter.Orientation.RIGHT_HAND_ZUP), 0.0, 0.0,
				0.0, this.model.hasSceneCS() ? this.model.getSceneCS().getToMeter() : 1.0);
		try {

			// The 3D option picks the branch: NONE gives 2D polygons, POLYGONZ gives polygons
			// carrying z values, and any other value gives multipatches.
			if (ctx.zOptionsType == ShapefileShapeExportContext.ZOptionsType.NONE) {
				shapes = new EsriPolygonList();
				for (IDerivable derivable : derivables) {
					IC3DGeometryContainer geom = derivable.getGeometryContainer();
					assert IC3DGeometryContainerUtils.checkHoleWindings(geom);

					// Only the first index and face arrays are read for rings; the third face
					// array feeds the hole lookup when the container has holes.
					int[] indices = geom.getIndices()[0];
					int[] faces = geom.getFaces()[0];
					IC3DGeometryContainerUtils.HoleHelper holes = null;
					if (geom.hasHoles())
						holes = new IC3DGeometryContainerUtils.HoleHelper(geom.getFaces()[2]);
					double[] coords = (double[]) CoordSysUtilities.fromRender(toFromWorld, origin, geom.getVertexAttr()[0]);
					double[][] ring = new double[2][];
					EsriPolygonList combinedShapes = null;
					// A derivable with more than one face gets a nested list that collects all its
					// rings and is added to shapes as a single entry; with one face the polygon
					// goes straight into shapes.
					if (faces.length > 1) {
						combinedShapes = new EsriPolygonList();
					}
					for (int i = 0; i < faces.length; i++) {
						// Faces marked inner are skipped here and are written only while handling
						// an outer face whose getUnfilledHoles lists them.
						if (holes == null || !holes.isInner(i)) {
							// basically just connect each prim/polygon
							getRingVertexCoords(coords, indices, faces, i, false, false, ring);
							EsriPolygon poly = new EsriPolygon(ring[0], 1, false);
							poly.setExtents(ShapefileGraphExporter.compExtents(ring[0]));
							if (combinedShapes != null) {
								combinedShapes.add(poly);
							} else {
								shapes.add(poly);
							}

							if (holes != null && holes.hasHoles(i)) {
								for (Integer holeIdx : holes.getUnfilledHoles(i)) {
									getRingVertexCoords(coords, indices, faces, holeIdx, true, false, ring);
									// Passes true for hole rings, where outer rings pass false.
									EsriPolygon holepoly = new EsriPolygon(ring[0], 1, true);
									holepoly.setExtents(ShapefileGraphExporter.compExtents(ring[0]));
									if (combinedShapes != null) {
										combinedShapes.add(holepoly);
									} else {
										shapes.add(holepoly);
									}
								}
							}
						}
					}
					if (combinedShapes != null) {
						shapes.add(combinedShapes);
					}

					monitor.worked(1);
				}
			} else if (ctx.zOptionsType == ShapefileShapeExportContext.ZOptionsType.POLYGONZ) {
				shapes = new EsriPolygonZList();
				for (IDerivable derivable : derivables) {
					IC3DGeometryContainer geom = derivable.getGeometryContainer();
					assert IC3DGeometryContainerUtils.checkHoleWindings(geom);
					int[] indices = geom.getIndices()[0];
					int[] faces = geom.getFaces()[0];
					IC3DGeometryContainerUtils.HoleHelper holes = null;
					if (geom.hasHoles())
						holes = new IC3DGeometryContainerUtils.HoleHelper(geom.getFaces()[2]);
					double[] coords = (double[]) CoordSysUtilities.fromRender(toFromWorld, origin, geom.getVertexAttr()[0]);
					double[][] ring = new double[2][];
					EsriPolygonZList combinedShapes = null;
					if (faces.length > 1) {
						combinedShapes = new EsriPolygonZList();
					}
					for (int i = 0; i < faces.length; i++) {
						if (holes == null || !holes.isInner(i)) {
							// basically just connect each prim/polygon
							getRingVertexCoords(coords, indices, faces, i, false, true, ring);
							EsriPolygonZ poly = new EsriPolygonZ(ring[0], 1, false);
							poly.setExtents(ShapefileGraphExporter.compExtents(ring[0]));
							// The closed z values go onto the shape as the SZA attribute, one per
							// ring point, including the repeated first one.
							poly.putAttribute("SZA", ring[1]);
							if (combinedShapes != null) {
								combinedShapes.add(poly);
							} else {
								shapes.add(poly);
							}

							if (holes != null && holes.hasHoles(i)) {
								for (Integer holeIdx : holes.getUnfilledHoles(i)) {
									getRingVertexCoords(coords, indices, faces, holeIdx, true, true, ring);
									EsriPolygonZ holepoly = new EsriPolygonZ(ring[0], 1, true);
									holepoly.setExtents(ShapefileGraphExporter.compExtents(ring[0]));
									holepoly.putAttribute("SZA", ring[1]);
									if (combinedShapes != null) {
										combinedShapes.add(holepoly);
									} else {
										shapes.add(holepoly);
									}
								}
							}
						}
					}
					if (combinedShapes != null) {
						shapes.add(combinedShapes);
					}
					monitor.worked(1);
				}
			} else { // Multipatch
				shapes = new EsriMultipatchList();
				// Four values per derivable, filled from each derivable's combined extents so that
				// the extents of the whole list can be computed from them after the loop.
				double[] extents = new double[4 * derivables.length];
				int i = 0;
				for (IDerivable derivable : derivables) {
					IC3DGeometryContainer geom = derivable.getGeometryContainer();
					EsriMultipatchList combo = new EsriMultipatchList();
					int[] indices = geom.getIndices()[0];
					int[] faces = geom.getFaces()[0];
					IC3DGeometryContainerUtils.HoleHelper holes = null;
					if (geom.hasHoles())
						holes = new IC3DGeometryContainerUtils.HoleHelper(geom.getFaces()[2]);
					double[] coords = (double[]) CoordSysUtilities.fromRender(toFromWorld, origin, geom.getVertexAttr()[0]);
					// Four values per face; each outer or hole face fills its own slots.
					double extentsXY[] = new double[4 * faces.length];
					double[][] ring = new double[2][];
					for (int j = 0; j < faces.length; j++) {
						if (holes == null || !holes.isInner(j)) {
							// basically just connect each prim/polygon
							getRingVertexCoords(coords, indices, faces, j, false, true, ring);
							EsriMultipatch multi = new EsriMultipatch(ring[0], 1, false);
							double[] tmp = ShapefileGraphExporter.compExtents(ring[0]);
							multi.setExtents(tmp);
							// Stored with each pair swapped, index 1 before 0 and 3 before 2,
							// because the array is passed back to compExtents after the face loop.
							extentsXY[4 * j + 0] = tmp[1];
							extentsXY[4 * j + 1] = tmp[0];
							extentsXY[4 * j + 2] = tmp[3];
							extentsXY[4 * j + 3] = tmp[2];

							multi.putAttribute("SZA", ring[1]);
							combo.add(multi);

							if (holes != null && holes.hasHoles(j)) {
								for (Integer holeIdx : holes.getUnfilledHoles(j)) {
									getRingVertexCoords(coords, indices, faces, holeIdx, true, true, ring);
									EsriMultipatch holepoly = new EsriMultipatch(ring[0], 1, true);
									double[] tmp2 = ShapefileGraphExporter.compExtents(ring[0]);
									holepoly.setExtents(tmp2);
									// Hole extents go into the hole face's own slots, indexed by
									// holeIdx rather than j.
									extentsXY[4 * holeIdx + 0] = tmp2[1];
									extentsXY[4 * holeIdx + 1] = tmp2[0];
									extentsXY[4 * holeIdx + 2] = tmp2[3];
									extentsXY[4 * holeIdx + 3] = tmp2[2];
									holepoly.putAttribute("SZA", ring[1]);
									combo.add(holepoly);
								}
							}
						}
					}
					// The derivable's extents are computed over all of its face extents and then
					// stored, swapped the same way, in its four slots of extents.
					double[] tmp = ShapefileGraphExporter.compExtents(extentsXY);
					combo.setExtents(tmp);
					extents[4 * i + 0] = tmp[1];
					extents[4 * i + 1] = tmp[0];
					extents[4 * i + 2] = tmp[3];
					extents[4 * i + 3] = tmp[2];
					shapes.add(combo);
					i++;
					monitor.worked(1);
				}
				shapes.setExtents(ShapefileGraphExporter.compExtents(extents));
			}

			// Keys are gathered across all derivables into three typed sets; each record below
			// lists its values as strings, then numerics, then booleans, iterating the same sets
			// that initDbf receives.
			final HashSet<String> stringKeys = new HashSet<String>();
			HashSet<String> numericKeys = new HashSet<String>();
			HashSet<String> logicalKeys = new HashSet<String>();
			AttributeUtilities.addKeys(Arrays.asList(derivables), model.getAttributeMap(), true, true, stringKeys, numericKeys, logicalKeys);

			// A one-slot array lets the anonymous runnable hand its result back, and it is read
			// right after schedule returns with Exec.SYNC. If the computation throws, the warning
			// is logged and the slot stays null, which is what initDbf then receives.
			final int[][] maxlengths = new int[1][];
			ExecDomain.SWT.schedule(new GuardedRunnable() {
				@Override
				protected void runGuarded() throws Throwable {
					try {
						maxlengths[0] = AttributeUtilities.compMaxStringLengths(stringKeys, Arrays.asList(derivables), model);
					} catch (Throwable t) {
						log.warning(t);
					}
				}
			}, Exec.SYNC);

			DbfTableModel dbf = ShapefileGraphExporter.initDbf(stringKeys, numericKeys, logicalKeys, maxlengths[0]);
			for (final IDerivable d : derivables) {
				final ArrayList<Object> record = new ArrayList<Object>();
				ExecDomain.SWT.schedule(new GuardedRunnable() {
					@Override
					protected void runGuarded() throws Throwable {
						try {
							for (String key : stringKeys) {
								Object value = AttributeUtilities.getValueWithLegacyArrayKeysSupport(d, key, CGABackendInfo.Type.STR,
										model);
								// A string equal to this sentinel is stored as null; numeric NaN
								// is treated the same way below, and boolean values are kept as
								// returned.
								if (((String) value).equals("\ue000")) {
									value = null;
								}
								record.add(value);
							}
							for (String key : numericKeys) {
								Object value = AttributeUtilities.getValueWithLegacyArrayKeysSupport(d, key, CGABackendInfo.Type.FLOAT,
										model);
								if (((Double) value).isNaN()) {
									value = null;
								}
								record.add(value);
							}
							for (String key : logicalKeys) {
								Object value = AttributeUtilities.getValueWithLegacyArrayKeysSupport(d, key, CGABackendInfo.Type.BOOL,
										model);
								record.add(value);
							}
						} catch (Throwable t) {
							log.warning(t);
						}
					}
				}, Exec.SYNC);
				// The record is added after the synchronous call returns; if a lookup threw, it
				// holds only the values read before the failure.
				dbf.addRecord(record);
				monitor.worked(1);
			}
			EsriShapeExport shp = new EsriShapeExport(shapes, dbf, ctx.filename);
			shp.export();
		} catch (Throwable t) {
			log.warning(t);
			throw t;
		} finally {
			monitor.done();
		}
		System.out.println("Written " + ctx.filename + ".");
	}

	/**
	 * Scratch buffer shared by both revert overloads. It only grows, and getClone returns it
	 * rather than a fresh array, so its contents hold only until the next call.
	 */
	private static double[] tmpBuffer = ClassUtilities.EMPTY_doubleA;

	/**
	 * Copies orig into the start of the shared buffer, replacing the buffer when it is too short;
	 * entries past orig.length keep their old values.
	 */
	private static double[] getClone(double[] orig) {
		int length = orig.length;
		if (length > tmpBuffer.length) {
			tmpBuffer = new double[length];
		}
		for (int i = 0; i < length; i++) {
			tmpBuffer[i] = orig[i];
		}
		return tmpBuffer;
	}

	/**
	 * Reverses the ring's points in place, starting the new order at the old second point: four
	 * points come out as 1, 0, 3, 2. It works on an unclosed ring, since getRingVertexCoords calls
	 * it before closing.
	 */
	private static void revert(double[] ring) {
		double[] ring2 = getClone(ring);
		int vertNr = ring.length / 2;
		int offInOther = 1;
		for (int i = 0; i < vertNr; i++) {
			ring[2 * i + 0] = ring2[2 * offInOther + 0];
			ring[2 * i + 1] = ring2[2 * offInOther + 1];
			offInOther = (offInOther + vertNr - 1) % vertNr;
		}
	}

	/**
	 * Same reordering as the xy-only overload, applied to both the x,y pairs and the matching z
	 * values; z is copied into its own array because only the xy copy uses the shared buffer.
	 */
	private static void revert(double[] ring, double[] z) {
		double[] ring2 = getClone(ring);
		int vertNr = ring.length / 2;

		double[] z2 = new double[vertNr];
		System.arraycopy(z, 0, z2, 0, vertNr);

		int offInOther = 1;
		for (int i = 0; i < vertNr; i++) {
			ring[2 * i + 0] = ring2[2 * offInOther + 0];
			ring[2 * i + 1] = ring2[2 * offInOther + 1];
			z[i] = z2[offInOther];
			offInOther = (offInOther + vertNr - 1) % vertNr;
		}
	}

}
