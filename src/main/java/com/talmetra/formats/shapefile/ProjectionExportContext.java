package com.talmetra.formats.shapefile;

import com.talmetra.ceexport.AbstractExportContext;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;

import org.corebounce.adapters.AdaptableHelper;
import org.corebounce.caf.AdaptableField;
import org.corebounce.script.ScriptArgument;
import org.corebounce.script.ScriptMethod;

/**
 * Export context holding the projection setting.
 */
public abstract class ProjectionExportContext extends AbstractExportContext
{

  /**
   * Defaults to "none" when no settings are loaded.
   */
  @AdaptableField(name = "Projection", prefix = "b00", tooltip = "Projection") public String projection = "none";

  protected ProjectionExportContext(String filePath)
  {
    super(filePath);
  }
  
  /**
   * Loads from the scene.
   * @param name The name of the object to load.
   * @return The loaded settings.
   */
  @ScriptMethod(name = "load", description = "Load the named settings from the current scene file.")
  public ProjectionExportContext load(@ScriptArgument(name = "name", description = "The name of the settings to load.") String name)
  {
    // Without an open model both load and save do nothing; load still returns this with its
    // current values.
    CEModel model = CEModelProvider.getDefault().getCurrentModel();
    if (model != null)
      AdaptableHelper.load(model, ProjectionExportContext.class, name, this);
    return this;
  }

  /**
   * Saves to the scene.
   * @param name The name of the object to save.
   */
  @ScriptMethod(name = "save", description = "Save the named settings to the current scene file.")
  public void save(@ScriptArgument(name = "name", description = "The name of the settings to save.") String name)
  {
    CEModel model = CEModelProvider.getDefault().getCurrentModel();
    if (model != null)
      AdaptableHelper.store(model, ProjectionExportContext.class, name, this);
  }
}
