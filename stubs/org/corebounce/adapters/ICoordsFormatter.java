// Stand-in for the host framework's coordinate formatter interface: only its axis orientation enum is used.
package org.corebounce.adapters;

public interface ICoordsFormatter
{
  enum Orientation
  {
    RIGHT_HAND_ZUP, RIGHT_HAND_YUP
  }
}
