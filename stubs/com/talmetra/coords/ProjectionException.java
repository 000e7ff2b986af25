// Stand-in for the host's coordinate-system exception: a projection or parse failure.
package com.talmetra.coords;

public class ProjectionException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ProjectionException(String message)
  {
    super(message);
  }

  public ProjectionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
