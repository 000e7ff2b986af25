// Stand-in for the host's coordinate-system plug-in activator: only its plug-in id is used.
package com.talmetra.coords;

public final class Activator
{
  public static final String ID = "com.talmetra.coords";

  private Activator()
  {
  }
}
