/*
 * Wizard for importing shapefiles into a layer, with optional pages for heights, curves and graph
 * cleanup. Each optional page appears only when its check button on the ShapeImportWizardPage is
 * both enabled and selected. On finish, the settings from those pages and a function code are
 * stored in the import parameters before the base wizard runs.
 */
package com.talmetra.formats.shapefile;

import com.talmetra.ceattribute.wizards.FunctionWizardPage;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cestreet.algos.GraphCleanupAttributes;
import com.talmetra.cestreet.wizards.CELayerImportWizardWithCleanup;
import com.talmetra.ceui.wizards.CELayerImportWizardPage;

import org.corebounce.rcp.Log;
import org.eclipse.swt.widgets.Button;

public class ShapeImportWizard extends CELayerImportWizardWithCleanup<ShapeImportParameters>
{
  private static final Log LOG = com.talmetra.ceui.Activator.getDefault().log;

  public ShapeImportWizard()
  {
    super("shp", createAttributes(), ShapeImportParameters.class, I18N.SHAPE_IMPORT.value());
  }

  private static GraphCleanupAttributes createAttributes()
  {
    // Default cleanup settings, passed by position to GraphCleanupAttributes.
    return new GraphCleanupAttributes(
      false,
      false,
      GraphCleanupAttributes.DEFAULT_SNAPPING_H_DIST,
      1.0f,
      true,
      GraphCleanupAttributes.DEFAULT_MERGING_V_DIST,
      1.0f,
      false);
  }

  protected CELayerImportWizardPage<ShapeImportParameters> newImportPage() throws Exception, CEModel.UserDoesntWantACoordinateSystemException
  {
    return new ShapeImportWizardPage(extensions, this.importer.getTypeLabel(), this.importer.getImage(), this.getParams());
  }

  protected  boolean showHeightPage() 
  {
    // The cast relies on newImportPage having created the import page.
    Button b = ((ShapeImportWizardPage)this.importPage).heightUI.get();
    return b.getEnabled() && b.getSelection();
  }
  
  protected  boolean showCurvePage() 
  {
    Button b = ((ShapeImportWizardPage)this.importPage).curvesUI.get();
    return b.getEnabled() && b.getSelection();
  }
  
  protected  boolean showCleanupPage() 
  {
    Button b = ((ShapeImportWizardPage)this.importPage).cleanupUI.get();
    return b.getEnabled() && b.getSelection();
  }
  
  @Override
  public boolean performFinish()
  {
    try
    {
      // The cleanup page must finish first so that cleanupAttrs holds its values before they are
      // stored.
      this.cleanupPage.performFinish();
      this.getParams().put("Generate Bridges Attributes", this.heightAttr);
      this.getParams().put("Simplify Graph Attributes", this.curvesAttr);
      this.getParams().put("Cleanup Attributes", this.cleanupAttrs);
      this.getParams().put("Function Code", FunctionWizardPage.getFunctionCode("shp.ceattr"));
      return super.performFinish();
    }
    catch (Exception e)
    {
      // Errors are logged without a dialog, and returning false keeps the wizard open.
      LOG.severeNoDialog(e);
      return false;
    }
  }
}
