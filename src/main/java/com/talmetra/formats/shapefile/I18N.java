package com.talmetra.formats.shapefile;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.corebounce.caf.I18Ncaf;

//@start-translator
public enum I18N
{
  SHAPEFILE_IMPORT,
  GRAPH_NETWORK_sfn,
  SHAPES_sfn,
  COORDINATE_SYSTEM_,
  READING_lastFile,


  SHAPE_TYPE_POLYLINE_IMPORTING_GRAPH,
  SHAPE_TYPE_POLYLINEZ_IMPORTING_GRAPH,
  SHAPE_TYPE_POLYGON_IMPORTING_SHAPES,
  SHAPE_TYPE_POLYGONZ_IMPORTING_SHAPES,
  SHAPE_TYPE_POINT_IMPORTING_POINTS_AS_MARKER_SHAPES,
  SHAPE_TYPE_POINTZ_IMPORTING_POINTS_AS_MARKER_SHAPES,

  SHAPE_TYPE_NULL_CAN_T_IMPORT,
  SHAPE_TYPE_MULTIPOINT_CAN_T_IMPORT,
  SHAPE_TYPE_MULTIPOINTZ_CAN_T_IMPORT,
  SHAPE_TYPE_POINTM_CAN_T_IMPORT,
  SHAPE_TYPE_POLYLINEM_CAN_T_IMPORT,
  SHAPE_TYPE_POLYGONM_IMPORTING_SHAPES,
  SHAPE_TYPE_MULTIPOINTM_CAN_T_IMPORT,
  SHAPE_TYPE_MULTIPATCH_IMPORTING_GRAPH,
  SHAPE_TYPE_UNKNOWN_CAN_T_IMPORT,
  COULD_NOT_OPEN_FILE_FILE_MAY_BE_EMPTY,
  ERROR_WHILE_READING_THE_FILE_MAY_BE_AN_UNSUPPORTED_SHAPEFILE_TYPE_SEE_LOG,
  SELECT_SHAPEFILE_DATA_COORDINATE_SYSTEM,
  S_COORD_SYS_LABEL_NOT_SET,
  NO_COORDINATE_SYSTEM_SET_CANNOT_IMPORT,
  SHAPE_IMPORT,
  COULD_NOT_READ_DBF_COMPANION_FILE, COULD_NOT_READ_PRJ_COMPANION_FILE,;

  /**
   * Loaded once when the enum class initializes; a failed load leaves it null for the life of the
   * class.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = getBundle();

  /**
   * @return The resource bundle or null if not found.
   */
  static ResourceBundle getBundle()
  {
    try
    {
      return ResourceBundle.getBundle("I18N", Locale.getDefault(), new ResourceBundle.Control()
      {
        @Override
        public String toBundleName(String baseName, Locale locale)
        {
          final String bundleName = super.toBundleName(baseName, locale);
          // Bundles are looked up under OSGI-INF/l10n, e.g. "OSGI-INF/l10n/I18N_de" for a German
          // locale; class loaders take resource names without a leading slash.
          return "OSGI-INF/l10n/" + bundleName;
        }
      });
    }
    catch (Throwable e)
    {
      // Any loading failure yields null instead of an exception; value() then falls back to
      // flagged keys.
      e.printStackTrace();
      return null;
    }
  }

  /** Returns the localized text, or the flagged key if no translation is found. */
  public String value()
  {
    // A missing bundle or key returns the flagged enum name, so untranslated entries are visible
    // rather than throwing.
    if (RESOURCE_BUNDLE == null || !RESOURCE_BUNDLE.containsKey(toString())) return I18Ncaf.flagText(this.toString());
    return RESOURCE_BUNDLE.getString(this.toString());
  }

  /** Returns the formatted localized text, or the flagged key if no translation is found. */
  public String value(Object... arguments)
  {
    if (RESOURCE_BUNDLE == null || !RESOURCE_BUNDLE.containsKey(toString())) return I18Ncaf.flagText(this.toString());
    // Arguments fill MessageFormat placeholders such as {0} in the translated text.
    return MessageFormat.format(RESOURCE_BUNDLE.getString(this.toString()), arguments);
  }
}
//@end-translator
