// Stand-in for the host's coordinate-system picker dialog. The picker is not rebuilt: openAndGetResult shows nothing and returns the default it is given.
package com.talmetra.coords.ui;

import com.talmetra.coords.CoordSys;

import org.eclipse.swt.widgets.Shell;

public class CoordSysDialog
{
  /** The shell and the two flags (options of the host's picker) are ignored. */
  public CoordSysDialog(Shell shell, boolean flagA, boolean flagB)
  {
  }

  /** Returns defaultCS unchanged (the host would let the user pick one). */
  public CoordSys openAndGetResult(String title, CoordSys defaultCS)
  {
    return defaultCS;
  }
}
