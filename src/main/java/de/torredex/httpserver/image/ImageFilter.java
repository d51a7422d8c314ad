/*
 * HTTP filter that makes sure a requested derived picture exists on disk before the request is
 * passed on. For URIs ending in .jpg, .jpeg or .png, it resolves the file name under the context's
 * fileBase folder. It then asks ImageActor, by the first size marker found, for a scaled copy of
 * 120 to 1200 pixels, or, for a bare _b64 marker, for the Base64 text of the original. It never
 * writes a response itself.
 */
package de.torredex.httpserver.image;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import de.torredex.httpserver.base.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * 
 * prüft die URL auf vorhandene Bilder und erstellt diese 
 * im erforderlichen Format
 * 
 */
public class ImageFilter extends Filter {
    private static final Logger logger = Logger.getLogger(ImageFilter.class.getName());
   
    public static final String DESCRIPTION = "ImageFilter";

    @Override
    public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
      String uriStr = exchange.getRequestURI().toString();
      logger.fine(uriStr);
      
      String fName = new HttpHelper().getFileName(exchange);
      logger.fine(fName);
      
      // The test runs on the raw URI string, so a query string or an upper-case extension such as
      // ".JPG" skips all generation.
      if (uriStr.endsWith(ImageActor.JPG)
              || uriStr.endsWith(ImageActor.JPEG)
              || uriStr.endsWith(ImageActor.PNG)) {
                
        // The context attribute "fileBase" must be set, otherwise toString throws
        // NullPointerException.
        File dir = new File(exchange.getHttpContext().getAttributes().get("fileBase").toString());
        File imgfile = new File(dir, fName);
        
        ImageActor actor = new ImageActor();
        
        if (!liegtInnerhalb(dir, imgfile)) {
          logger.warning("Datei ausserhalb des Basisordners: " + imgfile.getPath());
        } else if (uriStr.contains(ImageActor.TN)) {
          actor.createImage(dir, fName, ImageActor.TN, 120, imgfile);
        } else if (uriStr.contains(ImageActor.KL)) {
          actor.createImage(dir, fName, ImageActor.KL, 240, imgfile);
        } else if (uriStr.contains(ImageActor.SM)) {
          actor.createImage(dir, fName, ImageActor.SM, 500, imgfile);
        } else if (uriStr.contains(ImageActor.MT)) {
          actor.createImage(dir, fName, ImageActor.MT, 700, imgfile);
        } else if (uriStr.contains(ImageActor.GR)) {
          actor.createImage(dir, fName, ImageActor.GR, 1200, imgfile);
        } else if (uriStr.contains(ImageActor.B64)) {
          // This Base64 file keeps the image extension: a_b64.jpg holds the Base64 text of a.jpg.
          File b64File = imgfile;
          String fromName = fName.replace(ImageActor.B64, "");
          File fromfile = new File(dir, fromName);
          logger.fine("from: "+fromfile.getAbsolutePath()
                +", to: "+b64File.getAbsolutePath());
          if (liegtInnerhalb(dir, fromfile)) {
            actor.b64Image(fromfile, b64File);
          }
        }
      }
      // Runs in every case, including a rejected path or a non-image URI, so the next handler
      // always sees the request.
      chain.doFilter(exchange);
    }
    
    @Override
    public String description() {
      return DESCRIPTION;
    }

    private static boolean liegtInnerhalb(File dir, File file) throws IOException {
      java.nio.file.Path base = new File(dir, "").getCanonicalFile().toPath();
      return file.getCanonicalFile().toPath().startsWith(base);
    }

}
