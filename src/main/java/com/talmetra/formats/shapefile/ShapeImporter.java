/*
 * Converts the records of an already parsed ESRI shapefile into new layers of a CE model. The
 * records arrive as import parameters, together with an optional DBF attribute table and the
 * source coordinate system. internalImportLayers checks the parameters, adjusts the model origin
 * and coordinate system, then dispatches on the shape type to importPoints, importStreets or
 * importIShapes. Those methods fill the segments and lots fields through createSegments and
 * createDerivable, which reproject coordinates with toRender and copy the record's DBF row onto
 * each object via addAttributes. At the end, non-empty segments become a street layer and
 * non-empty lots become a mesh layer.
 */
package com.talmetra.formats.shapefile;

import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriMultipatch;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.omGraphics.OMGeometry;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.esri.prt.clients.ce.IAttributeObject;
import com.talmetra.cemodel.CELayer;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEObjectAttributeMap;
import com.talmetra.cemodel.GraphUtilities;
import com.talmetra.cemodel.ICELayerObject;
import com.talmetra.cemodel.IImportParams;
import com.talmetra.cemodel.attributes.AttributeStore;
import com.talmetra.ceshape.CEMeshLayer;
import com.talmetra.cestreet.CEStreetLayer;
import com.talmetra.cestreet.CEStreetNode;
import com.talmetra.cestreet.CEStreetSegment;
import com.talmetra.cestreet.GraphOperations;
import com.talmetra.cestreet.StreetUtilities;
import com.talmetra.cestreet.wizards.CEAbstractLayerImporterWithCleanup;
import com.talmetra.cga.CESingleDerivableSource;
import com.talmetra.coords.CoordSys;
import com.talmetra.coords.CoordSysUtilities;
import com.talmetra.coords.ProjectionException;
import com.talmetra.coords.ToFromWorldDouble3D;
import com.talmetra.coords.ToFromWorldOffsetScale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.corebounce.adapters.ICoordsFormatter;
import org.corebounce.collections.DoubleList;
import org.corebounce.collections.FloatList;
import org.corebounce.collections.IntList;
import org.corebounce.collections.Tuple2;
import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.trans.C3DOrigin;
import org.corebounce.math.GeometryUtilities;
import org.corebounce.math.Vector3D;
import org.corebounce.rcp.Log;
import org.corebounce.util.ArrayUtilities;
import org.corebounce.util.ClassUtilities;
import org.corebounce.util.TextUtilities;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Importer which converts ESRI shape files to the CE model.
 */
public class ShapeImporter extends CEAbstractLayerImporterWithCleanup {

	//==================================================================================
	// CONSTANTS
	//==================================================================================

	private static final Log LOG = Activator.getDefault().log;
	public static final boolean DBG = false;

	/**
	 * Keys under which the caller passes the parsed graphics list, the DBF stream and the source
	 * coordinate system in the import parameters.
	 */
	public static final String IMPORT_PARAM_GRAPHICS_LIST = "Graphics List";
	public static final String IMPORT_PARAM_ATTR_FILE = "Attribute File";
	public static final String IMPORT_PARAM_COORD_SYS = "Coordinate System";

	/**
	 * Half the side length of the square marker built for each point record, so each marker is 2 ×
	 * 0.05 = 0.1 across.
	 */
	public static final float MARKER_RADIUS = 0.05f;

	/**
	 * Empty table that dispose puts in place of a polygon's attributes and app object, so the
	 * polygon no longer references its imported data.
	 */
	private static final Hashtable<?, ?> EMPTY_ATTRS = new Hashtable<>();

	//==================================================================================
	// INSTANCE MEMBERS
	//==================================================================================

	/** the model into which the shape is imported */
	private CEModel model;
	/** coordinate system of the file */
	private CoordSys coordSys;
	/** generated segments */
	private Collection<CEStreetSegment> segments;
	/** generated lots */
	private List<CESingleDerivableSource> lots;
	/** the shape file in the importer specific structure */
	private EsriGraphicList graphicsList;
	/** reference for fast access to the DBF structure */
	private DbfInputStream dbf;
	/** set, iff attributes should be mapped to standard attributes */
	private boolean mapAttrs;
	/** the function code to define standard attr mapping */
	private String functionCode;
	/** reference for fast access to the column names of the DBF */
	private String[] columnNames;

	/**
	 * Scratch array reused by importPoints for each point's lon/lat pair; it is overwritten on
	 * every iteration and read at once by toRender.
	 */
	private static final double[] d2Alloc = new double[2];

	/**
	 * createDerivable names a single ring by its orientation, using the hole name when the ring is
	 * not reversed; multi-part shapes always get the plain name.
	 */
	private static final String SHP_DEFAULT_NAME = "Shape";
	private static final String SHP_DEFAULT_NAME_HOLE = "Hole";

	//==================================================================================
	// INSTANCE METHODS
	//==================================================================================

	public ShapeImporter() {super(I18N.SHAPEFILE_IMPORT.value());}

	/**
	 * Only the shp extension is reported; the DBF data arrives separately through
	 * IMPORT_PARAM_ATTR_FILE.
	 */
	@Override
	public String[] getExtensions() {
		return new String[] {"shp"};
	}

	/**
	 * Stores its inputs in instance fields, so those fields describe the current call. Returns an
	 * empty list when a required key, the coordinate system or all graphics are missing, or when
	 * the data is too large for the model origin. Any throwable raised by the steps below is
	 * wrapped into an IOException.
	 */
	@Override
	protected List<? extends CELayer> internalImportLayers(CEModel model, IImportParams params, IProgressMonitor monitor)
			throws IOException {
		this.model = model;
		// Every listed key must be present, including those only some branches read; if one is
		// absent the import does nothing and returns an empty list.
		if (!params.keySet().containsAll(Arrays.asList(
				IMPORT_PARAM_GRAPHICS_LIST,
				IMPORT_PARAM_ATTR_FILE,
				IMPORT_PARAM_COORD_SYS,

				"Run Graph Cleanup Tool after Import",
				"Cleanup Attributes",
				"Run Generate Bridges Tool after Import",
				"Generate Bridges Attributes",
				"Run Simplify Graph Tool after Import",
				"Cleanup Attributes",

				"Create Street/Intersection Shapes from Graph",
				"Create Block/Lot Shapes from Graph",
				"Map Shape File Attributes"
				)))
			return Collections.emptyList();

		try {
			graphicsList = (EsriGraphicList) params.get(IMPORT_PARAM_GRAPHICS_LIST);
			coordSys = (CoordSys) params.get(IMPORT_PARAM_COORD_SYS);
			dbf = (DbfInputStream) params.get(IMPORT_PARAM_ATTR_FILE);

			segments = new ArrayList<>();
			lots = new ArrayList<>();
			// Unboxed directly, so this key must map to a Boolean; the function code is read only
			// when mapping is requested.
			mapAttrs = (Boolean)params.get("Map Shape File Attributes");
			if (mapAttrs)
				functionCode = (String)params.get("Function Code");

			if (coordSys == null) return Collections.emptyList();

			if (graphicsList.isEmpty()) return Collections.emptyList();

			if (dbf!=null) {
				// addAttributes indexes columnNames by position, matching the order of the values
				// in each DBF record.
				columnNames = dbf.getColumnNames();
				// restore converted column names
				AttrKeyConverter.restore(columnNames);
			}

			// bounding box of imported data
			Tuple2<C3DBoundingBox, CoordSys> bboxAndCs =
					params.getBoundingBoxAndCoordSys();

			// import data cannot be represented
			if (C3DOrigin.isBBoxTooLarge(bboxAndCs.left)) {
				// The bounding box is checked in the data's own coordinate system first, then
				// again after conversion into the model coordinate system; either failure shows a
				// warning and imports nothing.
				warnForImportFailure(WOBBLE_MSG_SCENE_TOO_LARGE);
				return Collections.emptyList();
			}

			// bounding box of imported data in model coordinate system
			C3DBoundingBox bboxMC = computeNewModelBBox(model, Vector3D.ZERO, bboxAndCs.left);
			// model origin would be too large
			if (bboxMC != null && C3DOrigin.isBBoxTooLarge(bboxMC)) {
				warnForImportFailure(WOBBLE_MSG_GEOREF);
				return Collections.emptyList();
			}

			// Origin and coordinate system are set before the dispatch below, because every
			// conversion there reads model.getOrigin() and model.getSceneCS().
			adjustOrigin(model, bboxMC);

			// coord sys
			setCS(model, bboxAndCs.right);

			// Dispatch on the list's shape type code. Codes 1 and 11 are read as points, 3 and 13
			// as polylines, and 5, 15, 25 and 31 as polygons, with 31 read as multipatch parts.
			// Errors inside an import method are only logged, so segments or lots created before
			// the failure still become layers. Any other code returns null rather than an empty
			// list.
			switch (graphicsList.getType()) {
			case 1:
			case 11:
				try {importPoints(monitor);} catch (Throwable th) {
					LOG.warning(th);
				}
				break;
			case 3:
			case 13:
				try {importStreets((Boolean)params.get("Create Street/Intersection Shapes from Graph"), monitor);} catch (Throwable th) {
					LOG.warning(th);
				}
				break;
			case 5:
			case 15:
			case 25:
			case 31:
				try {importIShapes(monitor);} catch (Throwable th) {
					LOG.warning(th);
				}
				break;
			default:
				LOG.severe("Shape Import : unsupported type.");
				return null;
			}

			// create new layers
			List<CELayer> layers = new ArrayList<>();
			// Layer labels use the file name without its extension, e.g. roads.shp gives roads.
			String shapeName = TextUtilities.stripFileExtension(params.getFile().getName());

			if (!segments.isEmpty()) {
				CEStreetLayer layer = new CEStreetLayer();
				layer.setLabel(I18N.GRAPH_NETWORK_sfn.value(shapeName));
				model.addLayer(layer);
				// Attributes are mapped on the raw segments and their nodes, before graph cleanup
				// replaces the segment collection.
				if (mapAttrs)
					StreetUtilities.mapAttributes(segments, GraphUtilities.getNodes(segments), layer, functionCode, model.getAttributeMap());
				segments = graphCleanup(segments, layer, model, monitor, params);
				// The forced block-shape mode applies only to this modify call and is reset to
				// UNSPECIFIED right after it.
				layer.setForceBlockShapeCreationMode((Boolean)params.get("Create Block/Lot Shapes from Graph") ?
						CEStreetLayer.ShapeCreationMode.FORCE_ON : CEStreetLayer.ShapeCreationMode.FORCE_OFF);
				layer.modify(segments, null, false);
				layer.setForceBlockShapeCreationMode(CEStreetLayer.ShapeCreationMode.UNSPECIFIED);
				layers.add(layer);
			}

			if (!lots.isEmpty()) {
				CEMeshLayer layer = new CEMeshLayer(CEMeshLayer.LOT_STANDARD_NAME);
				layer.setLabel(I18N.SHAPES_sfn.value(shapeName));
				model.addLayer(layer);
				layer.modify(lots, null, false);
				layers.add(layer);
			}

			// The large input structures are released only after a successful import; the other
			// fields keep their values until the next call.
			graphicsList = null;
			dbf = null;

			return layers;
		} catch (Throwable th) {
			throw new IOException(th);
		}
	}


	//==================================================================================
	// import
	//==================================================================================

	private void importStreets(boolean createStreetShapes, IProgressMonitor monitor) throws ProjectionException {
		// Flattens the graphics list into its polylines, with indices.get(i) holding the record
		// index of polys.get(i). Each polyline then becomes a chain of street nodes and segments
		// and is cleared afterwards.
		List<OMPoly> polys = new ArrayList<>();
		IntList indices = new IntList();
		getOMGraphicsRec(graphicsList, OMPoly.class, -1, polys, indices);
		monitor.beginTask("Importing...", polys.size());

		int N = polys.size();

		CoordSys meshCS = model.getSceneCS();

		for (int i = 0; i < N; i++) {
			createSegments(
					toRender(polys.get(i).getCoordsXY(), polys.get(i),
							model.getOrigin(), coordSys, meshCS),
					indices.get(i), createStreetShapes);

			dispose(polys.get(i));

			monitor.worked(1);
		}

		monitor.done();
	}

	//----------------------------------------------------------------------------------

	private void importIShapes(IProgressMonitor monitor) throws ProjectionException {
		// Two layouts are handled. For type 31 each element is either a list of multipatch parts
		// or a single polygon; for the other polygon types each top-level entry is either a
		// multi-part list or a single polygon. Every record adds at most one lot.
		CoordSys meshCS = model.getSceneCS();

		if (graphicsList.getType ()==31) {
			// OMGraphicList und OMPoly werden in einer Liste kapseln
			List<Object> polys = new ArrayList<>();
			IntList indices = new IntList();
			// Each element is either an OMPoly or a List whose entry 0 is the record's
			// OMGraphicList and whose later entries are its parts; indices holds one record index
			// per element.
			getOMGraphicsRecInter(graphicsList, OMPoly.class, polys, indices);
			monitor.beginTask("Importing...", polys.size());

			for (int i = 0; i < polys.size(); i++) {
				Object poly = polys.get(i);
				if (poly instanceof List<?> list)
				{
					FloatList allCoords = new FloatList();
					IntList allCounts = new IntList();
					IntList allIndices = new IntList();
					IntList holeIndices = new IntList();
					CESingleDerivableSource lot;

					// zOffset indexes the record-wide z array. It advances even for skipped
					// parts, so later parts still read the right z slice.
					int zOffset = 0; // position with global index in original data of the first vertex of the current part
					int prevIndex = -1;

					// The z values for all parts of the record are stored on the record list
					// itself, under SZA.
					double[] zCoord = (double[]) ((OMGraphicList)list.get(0)).getAttribute("SZA");

					for (int j = 1; j < list.size(); j++) {
						EsriMultipatch mpatch = (EsriMultipatch) list.get(j);
						double[] xy = mpatch.getCoordsXY();
						// Parts with fewer than three vertices are skipped but still advance
						// zOffset below.
						if (xy!=null && xy.length>=6) {
							float[] coords;
							int[] counts, indices2;

							// Example: with parts of 4 and 5 vertices, the second part reads
							// z[4..9).
							double[] z = zCoord==null ? null : Arrays.copyOfRange(zCoord, zOffset, zOffset+xy.length/2);

							int mpType = mpatch.getMPType();
							// Part types 0 and 1 keep all their vertices; any other type loses its
							// repeated closing vertices inside toRender.
							boolean isMesh = mpType!=0 && mpType!=1;
							coords = toRender(xy, z, model.getOrigin(), coordSys, meshCS, isMesh);

							// Counts and indices are built from the vertex count after that
							// removal, so they match coords.
							Tuple2<int[], int[]> tuple = createCountsAndIndices(mpType, coords.length/3);
							counts = tuple.left;
							indices2 = tuple.right;

							// Part indices start at 0; adding the number of vertices already
							// collected makes them point into allCoords. E.g. with 12 floats (4
							// vertices) already stored, local index 0 becomes 4.
							int globIndOffset = allCoords.size()/3; // global index of the first vertex of the current part
							allCoords.addAll(coords);
							allCounts.addAll(counts);

							// adjust indices
							for (int k = 0; k < indices2.length; k++) indices2[k] += globIndOffset;
							// holeIndices is built as groups of an outer part followed by its hole
							// parts, each group ended by -1. When no group is open, a type 3 part
							// first adds the last type 2 part (prevIndex) as the group head, then
							// adds its own part position j-1.
							if (mpType==3) {
								// check if the first entry is an inner ring
								if (holeIndices.size()==0 || holeIndices.get(holeIndices.size()-1)==-1)
									// found a hole --> calc indices for upper surface
									holeIndices.add(prevIndex);
								holeIndices.add (j-1);
							}
							else {
								// invert orientation
								ArrayUtilities.reverseArrayRange(indices2, 0, indices2.length);

								if (mpType==2)
								{
									// A type 2 part becomes the outer part for the following type
									// 3 parts and closes any open group with -1.
									prevIndex = j-1; // set the index of the current outer polygon
									// finish potentially previous island
									if (holeIndices.size()>0 && holeIndices.get(holeIndices.size()-1)!=-1)
										holeIndices.add (-1);
								}
							}

							allIndices.addAll(indices2);
						}

						zOffset += xy.length/2;

						dispose(mpatch);
					}

					// finish current island
					if (holeIndices.size()>0 && holeIndices.get(holeIndices.size()-1)!=-1)
						holeIndices.add (-1);

					//use hole indices as parameter
					lot = holeIndices.size()==0 ?
							createDerivable((float[]) allCoords.toSimpleArray(), (int[]) allIndices.toSimpleArray(), (int[]) allCounts.toSimpleArray(), indices.get(i)) :
							createDerivable((float[]) allCoords.toSimpleArray(), (int[]) allIndices.toSimpleArray(), (int[]) allCounts.toSimpleArray(), (int[]) holeIndices.toSimpleArray(),  indices.get(i));
					// lot is null when any coordinate is NaN or infinite; the hole-aware overload
					// above is used only when at least one group was recorded.
					if (lot!=null)
						lots.add(lot);
				}
				else if (poly instanceof OMPoly)
				{
					OMPoly polygon = (OMPoly) polys.get(i);
					double[] zCoord = (double[]) polygon.getAttribute("SZA");
					// For a plain polygon, repeated closing vertices are dropped with z compared
					// too; polygons with fewer than three remaining vertices add no lot.
					double[] coordsXY = removeRedundandPointsAtEnd(polygon.getCoordsXY(), zCoord, 0);
					if (coordsXY!=null && coordsXY.length >= 6) {
						CESingleDerivableSource lot = createDerivable(
								toRender(coordsXY, polygon, model.getOrigin(), coordSys, meshCS), indices.get(i));
						if (lot!=null)
							lots.add(lot);
					}

					dispose(polygon);
				}
				else
					LOG.severe("Invalid type "+poly);

				monitor.worked(1);
			}
		}
		else {
			// OMGraphicList entries are multi-part records and OMPoly entries single-ring records;
			// other entries are ignored.
			for (Iterator<?> iter = graphicsList.iterator(); iter.hasNext();) {
				OMGeometry poly = (OMGeometry) iter.next();

				if (poly instanceof OMGraphicList list) {
					int N = list.size();
					CESingleDerivableSource lot;

					// The record index is read from the list's attribute when its first polygon is
					// met and used for all its parts.
					int shapeIndex = -1; // use only attribute of first element
					int i = 0;

					double[] zCoord = (double[]) list.getAttribute("SZA");
					int zOffset = 0; // position with global index in original data of the first vertex of the current part

					// One slot per part; a skipped part stays null, and createDerivable(float[][],
					// int) leaves it out.
					float[][] corners = new float[N][];
					// The SMA values of all kept parts are concatenated in vertex order and later
					// stored as MEASUREMENT array entries 0, 1, 2, … of the lot.
					DoubleList measurements = new DoubleList();
					for (Iterator<?> iter2 = list.iterator(); iter2.hasNext();) {
						OMGeometry om = (OMGeometry) iter2.next();

						if (OMPoly.class.isInstance(om)) {
							if (shapeIndex < 0)
								shapeIndex = (Integer) poly.getAttribute("SHAPE_INDEX_ATTRIBUTE");

							OMPoly polygon = OMPoly.class.cast(om);
							double[] sma = (double[]) polygon.getAttribute("SMA");
							double[] coordsXY = removeRedundandPointsAtEnd(polygon.getCoordsXY(), null, 0);

							if (coordsXY != null && coordsXY.length >= 6) {
								corners[i] = toRender(coordsXY, zCoord==null ? null : Arrays.copyOfRange(zCoord, zOffset, zOffset+coordsXY.length/2),
										model.getOrigin(), coordSys, meshCS);

								if (sma != null)
									for (int k = 0; k < coordsXY.length / 2; k++) measurements.add(sma[k]);
							}

							assert coordsXY != null;
							zOffset += coordsXY.length / 2 + 1;

							dispose(polygon);
						} else {
							// only polygons are expected
							assert false;
						}

						i++;
					}

					lot = createDerivable(corners, shapeIndex);

					if (lot != null) {
						if (measurements.size() != 0) {
							for (int j = 0; j < measurements.size(); j++)
								model.getAttributeMap().putNoUpdate(lot, "MEASUREMENT", j, measurements.get(j));
						}
						lots.add(lot);
					}

					monitor.worked(1);
				}
				else if (OMPoly.class.isInstance(poly)) {
					// The single-ring case stores one MEASUREMENT entry per kept vertex, read from
					// SMA at the same position.
					int shapeIndex = (Integer) poly.getAttribute("SHAPE_INDEX_ATTRIBUTE");

					OMPoly polygon = OMPoly.class.cast(poly);
					double[] zCoord = (double[]) polygon.getAttribute("SZA");
					double[] attr = (double[]) polygon.getAttribute("SMA");
					double[] coordsXY = removeRedundandPointsAtEnd(polygon.getCoordsXY(), zCoord, 0);
					if (coordsXY != null && coordsXY.length >= 6) {
						CESingleDerivableSource lot = createDerivable(
								toRender(coordsXY, polygon, model.getOrigin(), coordSys, meshCS), shapeIndex);
						if (lot != null) {
							if (attr != null) {
								assert coordsXY.length / 2 <= attr.length;
								for (int j = 0; j < coordsXY.length / 2; j++)
									model.getAttributeMap().putNoUpdate(lot, "MEASUREMENT", j, attr[j]);
							}
							lots.add(lot);
						}
					}

					// The polygon is cleared even when it was too small to give a lot.
					dispose(polygon);
					monitor.worked(1);
				}
			}
		}
		monitor.done();
	}

	/**
	 * Empties a processed polygon's coordinates, attributes and app object so it no longer holds
	 * the imported data; the polygon must not be read again after this.
	 */
	private static void dispose(OMPoly poly) {
		// remove all data
		poly.setLocation(ClassUtilities.EMPTY_doubleA);
		poly.setAttributes(EMPTY_ATTRS);
		poly.setAppObject(EMPTY_ATTRS);
	}

	//----------------------------------------------------------------------------------

	private void importPoints(IProgressMonitor monitor) throws ProjectionException {
		// Each point becomes a small square lot centred on the reprojected position and carrying
		// the point's record attributes.
		List<OMPoint> points = new ArrayList<>();
		IntList indices = new IntList();
		getOMGraphicsRec(graphicsList, OMPoint.class, -1, points, indices);
		monitor.beginTask("Importing..", points.size());

		CoordSys meshCS = model.getSceneCS();

		for (int i = 0; i < points.size(); i++) {

			OMPoint point = points.get(i);
			d2Alloc[0] = point.getLon();
			// Lon goes into the x slot and lat into the y slot of the interleaved array that
			// toRender expects.
			d2Alloc[1] = point.getLat();

			// getZ reads the point's SZA as a single Double, if present.
			float[] pos = toRender(d2Alloc, point, model.getOrigin(), coordSys, meshCS);

			// The corners span pos ± R in the first and third coordinate and keep the second, e.g.
			// pos (10, 2, 5) gives (9.95, 2, 5.05), (9.95, 2, 4.95), (10.05, 2, 4.95), (10.05, 2,
			// 5.05).
			float R = MARKER_RADIUS;
			// The corners run clockwise seen from above, as a shapefile ring does.
			float[] tri = new float[] {
					pos[0] - R, pos[1], pos[2] + R,
					pos[0] - R, pos[1], pos[2] - R,
					pos[0] + R, pos[1], pos[2] - R,

					pos[0] + R, pos[1], pos[2] + R
			};

			// The single-ring createDerivable checks the orientation and names the lot
			// accordingly.
			CESingleDerivableSource lot = createDerivable(tri, indices.get(i));
			if (lot != null) lots.add(lot);

			monitor.worked(1);
		}

		monitor.done();
	}

	//==================================================================================
	// private helper methods
	//==================================================================================

	private void createSegments(float[] coords, int shapeIndex, boolean createShapes) {

		// A polyline of n vertices gives n nodes and n-1 segments, and consecutive segments share
		// their node; e.g. 12 floats are 4 vertices and give 3 segments. Fewer than two vertices
		// create nothing.
		int countSegments = coords.length/3 - 1;
		if (countSegments<1) return;

		CEStreetNode prev = createNode(coords, 0, shapeIndex, createShapes);
		CEStreetNode current = null;
		for (int i = 1; i <= countSegments; i++) {
			current = createNode(coords, 3*i, shapeIndex, createShapes);
			segments.add(createSegment(prev, current, shapeIndex, createShapes));
			prev = current;
		}
	}

	/**
	 * Creates a node at coords[pos..pos+2], turns off its shape creation unless requested, and
	 * copies the record attributes onto it.
	 */
	private CEStreetNode createNode(float[] coords, int pos, int shapeIndex, boolean createShapes) {
		CEStreetNode node = GraphOperations.createNode(model, coords, pos, "Shapefile Node");
		if (!createShapes)
			GraphOperations.enableShapeCreation(node, false);
		addAttributes(node, shapeIndex);
		return node;
	}

	/**
	 * Creates a segment between two existing nodes, with the same shape-creation switch and record
	 * attributes as createNode.
	 */
	private CEStreetSegment createSegment(CEStreetNode source, CEStreetNode target, int shapeIndex, boolean createShapes) {
		CEStreetSegment segment = GraphOperations.createSegmentAndAddRoadType(model, source, target, "Shapefile Segment");
		if (!createShapes)
			GraphOperations.enableShapeCreation(segment, false);
		addAttributes(segment, shapeIndex);
		return segment;
	}

	private void addAttributes(ICELayerObject layerObj, int idx) {
		addAttributes(layerObj, idx, false);
	}

	/**
	 * Copies DBF row idx-1 onto the object, so idx is the 1-based record number and SHAPE__ID
	 * holds the 0-based row. Does nothing at all when no DBF was given.
	 */
	private void addAttributes(ICELayerObject layerObj, int idx, boolean isHole) {

		if (dbf==null) return;

		CEObjectAttributeMap attrs = model.getAttributeMap();
		attrs.putNoUpdate(layerObj, "SHAPE__ID", idx-1);
		if (isHole)
			attrs.putNoUpdate(layerObj, "isHole", true);

		ArrayList<?> records = dbf.getRecords();
		byte[] types = dbf.getTypes();

		// With no records, only SHAPE__ID and, for holes, isHole are written.
		if (!records.isEmpty()) {

			// The row's values are matched to columnNames by position.
			ArrayList<?> line = (ArrayList<?>) records.get(idx-1);

			for(int i = 0; i<line.size(); i++) {

				Object entry = line.get(i);
				assert entry instanceof Double || entry instanceof String;

				String key = columnNames[i];

				// restore key, if ESRI array
				int arrayIndex = AttributeStore.matchesAnyArrayEntry(key);
				// For a key that matches an array entry, the first and last characters are removed
				// and the value is stored at arrayIndex of the attribute with that name.
				String key2 = arrayIndex >= 0 ? key.substring(1, key.length()-1) : key;

				if (entry instanceof Double) {

					if (arrayIndex < 0)
						attrs.putNoUpdate(layerObj, key2, ((Double)entry).doubleValue());
					else
						attrs.putNoUpdate(layerObj, key2, arrayIndex, ((Double)entry).doubleValue());

				} else if (entry instanceof String)
					if (types[i]=='L') {
						// Logical columns ('L') become booleans: true, t, y or 1, in any case,
						// give true, and everything else gives false.
						entry = ((String)entry).toLowerCase();
						boolean value = entry.equals("true") || entry.equals("t") || entry.equals("y") || entry.equals("1");
						if (arrayIndex < 0)
							attrs.putNoUpdate(layerObj, key2, value);
						else
							attrs.putNoUpdate(layerObj, key2, arrayIndex, value);
					}
					else {
						// Only plain string values reach tryAutoSetCEAttributes below; numbers and
						// logical values never set CE attributes.
						if (arrayIndex < 0)
							attrs.putNoUpdate(layerObj, key2, (String)entry);
						else
							// streetWidth array entries are stored as NaN
							if (key2.equals("streetWidth")) {
								// streetWidth array entries are expected to be blank strings.
								assert ((String)entry).trim().isEmpty();
								attrs.putNoUpdate(layerObj, key2, arrayIndex, Double.NaN);
							}
							else
								attrs.putNoUpdate(layerObj, key2, arrayIndex, (String)entry);

						// if standard attribute --> add CE attributes in namespace "ce" (name, rule file, start rule)
						tryAutoSetCEAttributes(layerObj, key2, (String)entry, isHole, attrs);
					}
			}
		}
	}

	/**
	 * Maps the columns Name, rulefile and startrule, matched case-insensitively, to the CE name,
	 * rule file and start rule attributes; other keys are ignored. For a hole the name gets "
	 * Hole" appended unless it already ends with "Hole", e.g. "Park" becomes "Park Hole".
	 */
	public static void tryAutoSetCEAttributes(IAttributeObject layerObj, String key, String value, boolean isHole, CEObjectAttributeMap attrs) {
		if (key.equalsIgnoreCase("Name")) {
			if (isHole && !value.endsWith(SHP_DEFAULT_NAME_HOLE))
				value += " "+SHP_DEFAULT_NAME_HOLE;
			attrs.putNoUpdate(layerObj, "/ce/name", value);
		}
		else if (key.equalsIgnoreCase("rulefile"))
			attrs.putNoUpdate(layerObj, "/ce/rule/ruleFile", value);
		else if (key.equalsIgnoreCase("startrule"))
			attrs.putNoUpdate(layerObj, "/ce/rule/startRule", value);
	}

	/**
	 * Builds an indexed lot from all parts of a multipatch record. Returns null when any
	 * coordinate is NaN or infinite; the start rule is always "Lot".
	 */
	private CESingleDerivableSource createDerivable(float[] points, int[] counts, int[] indices, int idx) {
		if (!isValid(points)) return null;

		CESingleDerivableSource derivable = new CESingleDerivableSource(model,
				"Shapefile Lot", points, counts, indices);
		derivable.setStartRule("Lot");
		addAttributes(derivable, idx);
		return derivable;
	}

	/**
	 * Same as the overload above, with the hole groups passed on to the lot.
	 */
	private CESingleDerivableSource createDerivable(float[] points, int[] counts, int[] indices, int[] holes, int idx) {
		if (!isValid(points)) return null;

		CESingleDerivableSource derivable = new CESingleDerivableSource(model,
				"Shapefile Lot", points, counts, indices, holes);
		derivable.setStartRule("Lot");
		addAttributes(derivable, idx);
		return derivable;
	}

	/**
	 * Creates an untextured derivable from the passed coordinates. Inconsistent orientation is handled.
	 * @param points
	 * @param idx
	 * @return the derivable, or null if the coordinates are invalid
	 */
	private CESingleDerivableSource createDerivable(float[] points, int idx) {

		// An area3D result below -0.001 counts as negative. A negative ring is reversed in place
		// and named Shape. Any other ring is kept as is, named Hole and marked isHole.
		if (!isValid(points)) return null;

		int normal = GeometryUtilities.area3D(points) < -0.001f ? -1 : 1;
		CESingleDerivableSource derivable = new CESingleDerivableSource(model,
				normal==-1 ? SHP_DEFAULT_NAME : SHP_DEFAULT_NAME_HOLE,
				normal==-1 ? revert(points) : points);
		derivable.setStartRule("Lot");
		addAttributes(derivable, idx, normal==1);

		return derivable;
	}

	/**
	 * Creates an untextured derivable from the passed coordinates. Inconsistent orientation is handled.
	 * @param points
	 * @param idx
	 * @return the derivable, or null if no valid part exists
	 */
	private CESingleDerivableSource createDerivable(float[][] points, int idx) {

		// The first pass nulls invalid parts and counts the vertices of the rest; if none remain,
		// no lot is made.
		int countVertices = 0;
		int countParts = points.length;
		for (int i = 0; i < points.length; i++) {
			float[] part = points[i];
			if (part==null) continue;
			if (!isValid(part))
				points[i] = null;
			else
				countVertices += part.length/3;
		}
		if (countVertices==0) return null;
		float[] vertexList = new float[countVertices*3];
		// Indices run 0..countVertices-1 because vertices are stored part by part in order.
		int[] indices = ArrayUtilities.countUp(countVertices).clone();
		// counts has a slot per original part; slots after the last kept part stay 0.
		int[] counts = new int[countParts];
		IntList holeIndices = new IntList();

		int ind = 0;
		int countPartsMod = 0;
		int prevIndex = 0;
		// Part 0's orientation is the reference. Parts with that orientation open a new outer
		// group; the others become holes of the latest outer part. If part 0 was dropped, the
		// reference stays -1.
		int normal = -1;
		float[] points2;
		for (int i = 0; i < points.length; i++) {
			int normal2;
			if (points[i]!=null) {
				normal2 = GeometryUtilities.area3D(points[i]) < -0.001f ? -1 : 1;
				// set default normal according to the first element
				if (i==0)
					normal = normal2;
				// Negative parts are reversed in place before copying, so all stored rings share
				// one orientation.
				points2 = normal2==-1 ? revert(points[i]) : points[i];

				System.arraycopy(points2, 0, vertexList, ind*3, points2.length);

				ind += points2.length/3;
				counts[countPartsMod] = points2.length/3;

				// Example: for parts A, B, C, D where B and D differ from A, B gives [0,1]. C
				// closes that group to [0,1,-1] and becomes outer part 2. D gives [0,1,-1,2,3],
				// and the final close below yields [0,1,-1,2,3,-1].
				if (normal2!=normal) {
					// found an inverted hole --> calc indices for upper surface
					if (holeIndices.size()==0 || holeIndices.get(holeIndices.size()-1)==-1)
						// add pointer to outer surface
						holeIndices.add(prevIndex);

					holeIndices.add(countPartsMod);
				}
				else {
					// new outer surface
					prevIndex = countPartsMod;

					// close the previous island
					if (holeIndices.size() > 0 && holeIndices.get(holeIndices.size()-1) != -1)
						holeIndices.add(-1);
				}

				countPartsMod++;
			}
		}

		CESingleDerivableSource derivable = null;
		if (holeIndices.size()==0)
			derivable = new CESingleDerivableSource(model, SHP_DEFAULT_NAME, vertexList, indices, counts);
		else {
			// close sequence, if not correctly done beforehand
			if (holeIndices.get(holeIndices.size()-1)!=-1)
				holeIndices.add(-1);
			derivable = new CESingleDerivableSource(model, SHP_DEFAULT_NAME, vertexList, indices, counts, (int[]) holeIndices.toSimpleArray());
		}
		derivable.setStartRule("Lot");
		// Multi-part lots are never marked as holes.
		addAttributes(derivable, idx, false);

		return derivable;
	}


	//==================================================================================
	// private helper methods
	//==================================================================================

	private static boolean isValid(float[] points) {
		// Returns false at the first NaN or infinite value; an empty array counts as valid.
		for(float coord: points) if (Float.isInfinite(coord) || Float.isNaN(coord)) {
			return false;
		}
		return true;
	}

	//----------------------------------------------------------------------------------

	private static float[] tmpBuffer = new float[0];
	/**
	 * Copies poly into one static buffer that only grows and is reused across calls; the returned
	 * array can be longer than poly and is overwritten by the next call.
	 */
	private static float[] getClone(float[] poly) {

		int len = poly.length;
		if (len > tmpBuffer.length)
			tmpBuffer = new float[len];

		for (int i = 0; i < len; i++)
			tmpBuffer[i] = poly[i];

		return tmpBuffer;
	}

	//----------------------------------------------------------------------------------

	public static float[] revert(float[] poly)
	{
		// Reverses the vertex order in place, starting from vertex 1: for 4 vertices the order
		// 0,1,2,3 becomes 1,0,3,2. Returns the array it was given; fewer than two vertices leave
		// it unchanged.
		float[] copy = getClone(poly);

		final int countP = poly.length/3;
		if (countP<2) return poly;

		int index = 1;
		for (int i = 0; i < countP; i++) {
			poly[3*i] = copy[3*index];
			poly[3*i+1] = copy[3*index+1];
			poly[3*i+2] = copy[3*index+2];

			index = (index + countP -1) % countP;
		}

		return poly;
	}

	//----------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	public static <F extends OMGraphic, E extends F> void getOMGraphicsRec(
			OMGraphicList list, Class<E> clazz, int index, List<F> elements, IntList indices) {
		// Flattens nested lists depth-first into the elements of the given class, appending one
		// record index per element, and skips other types. A nested list passes its own
		// SHAPE_INDEX_ATTRIBUTE down; at the top level (index -1), each element's own attribute is
		// used.
		for (Iterator<?> iter = list.iterator(); iter.hasNext();) {
			OMGeometry om = (OMGeometry) iter.next();

			if (om instanceof OMGraphicList) {
				int idx = (Integer) om.getAttribute("SHAPE_INDEX_ATTRIBUTE");
				getOMGraphicsRec((OMGraphicList) om, clazz, idx, elements, indices);
			} else if (clazz.isInstance(om)) {
				elements.add(clazz.cast(om));
				indices.add(index!=-1 ? index :
					(Integer) om.getAttribute("SHAPE_INDEX_ATTRIBUTE"));
			}
		}
	}

	//----------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	public static <F extends OMGraphic, E extends F> void getOMGraphicsRecInter(
			OMGraphicList list, Class<E> clazz, List<Object> elements, IntList indices) {
		// Like getOMGraphicsRec but keeps the nesting: each nested list becomes a List holding the
		// list itself first, then its contents. Recursive calls pass null for indices, so indices
		// are recorded only at the top level and stay aligned with elements.
		for (Iterator<?> iter = list.iterator(); iter.hasNext();) {
			OMGeometry om = (OMGeometry) iter.next();

			if (om instanceof OMGraphicList) {
				List<Object> llist = new ArrayList<>();
				llist.add(om);
				getOMGraphicsRecInter((OMGraphicList) om, clazz, llist, null);
				elements.add(llist);
				addAttr(om, indices);
			} else if (clazz.isInstance(om)) {
				elements.add(clazz.cast(om));
				addAttr(om, indices);
			}
		}
	}

	private static void addAttr(OMGeometry om, IntList indices) {
		if (indices!=null)
			indices.add((Integer) om.getAttribute("SHAPE_INDEX_ATTRIBUTE"));
	}

	//----------------------------------------------------------------------------------

	private static double[] getZ(OMGraphic graphic, int countxy) {
		// Points store z as a single Double; other graphics go through getZ(OMGeometry, int).
		if (graphic instanceof OMPoint)
			return getZPoint ((OMPoint)graphic);
		return getZ((OMGeometry) graphic, countxy);
	}

	//----------------------------------------------------------------------------------

	private static double[] getZ(OMGeometry geom, int countxy) {
		// A z array shorter than the vertex count is treated as absent, so every z later becomes
		// 0.
		double[] z = (double[]) geom.getAttribute("SZA");
		return z==null || z.length<countxy ? null : z;
	}

	//----------------------------------------------------------------------------------

	private static double[] getZPoint(OMPoint p)
	{
		Object obj = p.getAttribute ("SZA");
		return obj instanceof Double ? new double[] { (Double) obj } : null;
	}

	//----------------------------------------------------------------------------------

	public static float[] toRender(double[] interleavedXY, OMGraphic graphic,
			C3DOrigin<?> o, CoordSys from, CoordSys to) throws ProjectionException {

		// z comes from the graphic's SZA attribute, as read by getZ.
		return toRender(interleavedXY, getZ(graphic, interleavedXY.length/2), o, from, to);
	}

	public static double[] toWorld(double[] interleavedXY, OMGraphic graphic,
			CoordSys from, CoordSys to) throws ProjectionException {

		return toWorld(interleavedXY, getZ(graphic, interleavedXY.length/2), from, to);
	}

	public static float[] toRender(double[] interleavedXY, double[] z,
			C3DOrigin<?> o, CoordSys from, CoordSys to) throws ProjectionException {

		// World coordinates in the scene system's units; render coordinates are in metres.
		ToFromWorldOffsetScale tfws = new ToFromWorldOffsetScale(new ToFromWorldDouble3D(ICoordsFormatter.Orientation.RIGHT_HAND_ZUP), 0, 0, 0,
				to == null ? 1. : to.getToMeter());
		// Raw values become xyz triples, which are transformed from the file's system into the
		// scene system and then mapped through the model origin using the scene system's metre
		// factor (1 when to is null).
		return CoordSysUtilities.toRender(tfws, o, toWorld(interleavedXY, z, from, to));
	}

	/**
	 * Ring parts (isMesh) lose their redundant closing points first; strips and fans keep every
	 * vertex.
	 */
	public static float[] toRender(double[] interleavedXY, double[] z,
			C3DOrigin<?> o, CoordSys from, CoordSys to, boolean isMesh) throws ProjectionException {

		return toRender(isMesh ? removeRedundandPointsAtEnd(interleavedXY, z, 0) : interleavedXY, z, o, from, to);
	}

	/**
	 * @return world xyz triples in to's units; z is 0 where z is null.
	 */
	public static double[] toWorld(double[] interleavedXY, double[] z,
			CoordSys from, CoordSys to) throws ProjectionException {

		// Example: xy [1,2, 3,4] with z null gives [1,2,0, 3,4,0] before the transform. When z is
		// given, it needs at least N entries.
		int N = interleavedXY.length/2;
		double[] xyz = new double[3*N];
		for (int i = 0; i < N; i++) {
			xyz[3*i]   = interleavedXY[2*i];
			xyz[3*i+1] = interleavedXY[2*i+1];
			xyz[3*i+2] = z==null ? 0 : z[i];
		}
		return CoordSysUtilities.transform(from, to, xyz);
	}

	/**
	 * Drops the trailing vertices that equal the first one; z, where given, is compared too, with
	 * z[zOffset + i] for vertex i.
	 * @return null for null, xy itself when nothing is dropped
	 */
	public static double[] removeRedundandPointsAtEnd(double[] interleavedXY, double[] z, int zOffset) {
		if (interleavedXY==null) return null;

		int N = interleavedXY.length/2;
		int n = N;
		// Example: for xy [0,0, 1,0, 1,1, 0,0], N is 4. The last vertex equals the first, so n
		// becomes 3 and a 6-value copy is returned. n never drops below 1.
		while (n > 1 && interleavedXY[2*n-2]==interleavedXY[0] && interleavedXY[2*n-1]==interleavedXY[1]
				&& (z==null || z[zOffset+n-1]==z[zOffset]))
			n--;
		return n==N ? interleavedXY : Arrays.copyOf(interleavedXY, 2*n);
	}

	//----------------------------------------------------------------------------------

	/**
	 * @param esriShapeType the multipatch part type
	 * @param countPoints the number of vertices of the part
	 * @return a tuple2 with the first entry being the sequence of counts and the second entry being the sequence of corresponding indices
	 */
	public static Tuple2<int[], int[]> createCountsAndIndices(int esriShapeType, int countPoints)
	{
		// Indices are local to the part (0..countPoints-1) and are shifted by the caller. Types 0
		// and 1 need countPoints ≥ 2, or the array creation throws. Unknown types leave both
		// entries null.
		Tuple2<int[], int[]> result = new Tuple2<>(null, null);

		switch (esriShapeType) {
		case 0:
			result.left = new int[countPoints - 2];
			Arrays.fill(result.left, 3);
			result.right = new int[result.left.length*3];
			// Every second triangle swaps its last two vertices: for 5 points the triangles are
			// (0,1,2), (1,3,2), (2,3,4).
			for (int i = 0; i < result.left.length; i++)
			{
				result.right[3*i]   = i;
				result.right[3*i+1] = i % 2 == 0 ? i + 1 : i + 2;
				result.right[3*i+2] = i % 2 == 0 ? i + 2 : i + 1;
			}
			break;

		case 1:
			result.left = new int[countPoints - 2];
			Arrays.fill(result.left, 3);
			result.right = new int[result.left.length*3];
			// All triangles share vertex 0: for 5 points they are (0,1,2), (0,2,3), (0,3,4).
			for (int i = 0; i < result.left.length; i++)
			{
				result.right[3*i]   = 0;
				result.right[3*i+1] = i+1;
				result.right[3*i+2] = i+2;
			}
			break;

		case 2:
		case 3:
		case 4:
		case 5:
			result.left = new int[] { countPoints };
			// One polygon of all vertices. The index array is cloned because the caller adds
			// offsets to it in place.
			result.right = ArrayUtilities.countUp(countPoints).clone();
			break;

		case 6:
			// Consecutive triples form separate triangles, and counts has countPoints/3 entries,
			// e.g. 7 points give 2 counts.
			result.left = new int[countPoints/3];
			Arrays.fill(result.left, 3);
			result.right = ArrayUtilities.countUp(countPoints).clone();
			break;
		default:
			assert false;
		}

		return result;
	}

}
