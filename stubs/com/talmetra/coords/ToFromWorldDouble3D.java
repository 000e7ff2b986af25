// Stand-in for the host's world-coordinate converter: holds only the axis orientation.
package com.talmetra.coords;

import org.corebounce.adapters.ICoordsFormatter;

public class ToFromWorldDouble3D
{
  private final ICoordsFormatter.Orientation orientation;

  public ToFromWorldDouble3D(ICoordsFormatter.Orientation orientation)
  {
    this.orientation = orientation;
  }
}
