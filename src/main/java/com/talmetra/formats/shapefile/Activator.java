package com.talmetra.formats.shapefile;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.rcp.Log;
import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin { 
   public static final String ID = IDUtilities.id(Activator.class); 

   // The static instance of this plug-in
   private static Activator plugin;

   /** This plugin's logger */
   public Log log;

   /**
    * Each construction replaces the shared instance, so the last constructed Activator is the one
    * getDefault returns.
    */
   public Activator() {
      this.log = Log.get(this);
      setPlugin(this);
   }

   /**
    * @return The shared instance, created on demand if not yet initialized.
    */
   public static Activator getDefault() {
      // Fallback for callers that run before the framework creates the plug-in; the self-made
      // instance then becomes the shared one.
      if (plugin==null) {
         System.err.println(Activator.class.getName()+".getDefault called before plugin initialization.");
         setPlugin(new Activator());
      }
      return plugin;
   }

   /**
    * @param plugin
    *       The plug-in to set, never null.
    */
   private static void setPlugin(Activator plugin) {
      Activator.plugin = plugin;
   }
}
