/*
 * Writes scaled copies of pictures and Base64 text files to disk, and turns such a Base64 file
 * into a data URI on a Datei. createImage strips the size marker and any _b64 marker from the
 * requested name to find the source under the base folder. It writes the scaled copy if that copy
 * is missing, then hands it to b64Image for the Base64 file. Outputs that already exist are left
 * as they are.
 */
package de.torredex.httpserver.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.logging.Logger;

import net.coobird.thumbnailator.Thumbnails;

public class ImageActor {

  private static final Logger logger = Logger.getLogger(ImageActor.class.getName());

  /**
   * Markers and extensions matched inside requested file names. The pixel size for each marker is
   * chosen by the caller, not here.
   */
  public static final String TN = "_tn";
  public static final String KL = "_kl";
  public static final String SM = "_sm";
  public static final String MT = "_mt";
  public static final String GR = "_gr";
  public static final String B64 = "_b64";
  public static final String JPG = ".jpg";
  public static final String JPEG = ".jpeg";
  public static final String PNG = ".png";

  /**
   * relname is relative to dir, still URL-encoded, and carries indicator. size is the maximum edge
   * length in pixels. An existing tnfile is never overwritten.
   */
  public void createImage(File dir, String relname, String indicator, int size, File tnfile) 
          throws  UnsupportedEncodingException, IOException {
    File b64File = null;
    if (relname.contains(B64)) {
      b64File = tnfile;
      // zuerst das Bild ohne _b64 erzeugen, danach daraus die base64-Datei
      relname = relname.replace(B64, "");
      tnfile = new File(tnfile.getParentFile(), new File(relname).getName());
    }
    relname = relname.replace(indicator, "");
    // Decoding happens before the canonical check, so an encoded ".." is resolved and caught by
    // liegtInnerhalb.
    File imgfile = new File(dir, URLDecoder.decode(relname, "utf-8"));
    if (!liegtInnerhalb(dir, imgfile)) {
      logger.warning("Datei ausserhalb des Basisordners: " + imgfile.getPath());
      return;
    }
    // Without a source file nothing is scaled. b64File stays null unless a _b64 name was
    // requested, so b64Image then does nothing.
    if (imgfile.exists() && !tnfile.exists()) {
      Thumbnails.of(imgfile).size(size, size).keepAspectRatio(true).outputQuality(0.7).toFile(tnfile);
    }
    b64Image(tnfile, b64File);
  }

  private static boolean liegtInnerhalb(File dir, File file) throws IOException {
    // Canonical paths resolve ".." and symbolic links. Path.startsWith compares whole name
    // elements, so "/base2/x" is not inside "/base".
    Path base = new File(dir, "").getCanonicalFile().toPath();
    return file.getCanonicalFile().toPath().startsWith(base);
  }

  public void b64Image(File fromImg, File toFile) throws FileNotFoundException, IOException {
    // base64-Datei nur erzeugen, wenn sie noch nicht existiert
    if (toFile != null && !toFile.exists()) {
      Path originalPath = fromImg.toPath();
      Path targetPath = toFile.toPath();
      // The MIME encoder breaks its output into lines of 76 characters ending in CRLF, and those
      // breaks end up in the data URI built by setImgSrc.
      Base64.Encoder mimeEncoder = Base64.getMimeEncoder();
      // closing the wrapping stream writes its last bytes and the padding
      try (OutputStream output = mimeEncoder.wrap(Files.newOutputStream(targetPath))) {
        Files.copy(originalPath, output);
      }
    }
  }
  
  public void setImgSrc(Datei datei, String ext, File b64File) throws IOException {

    StringBuilder sb = new StringBuilder();
    sb.append("data:image/");
    // Extensions are compared ignoring case, so ".JPG" gives "jpeg". Any other extension leaves
    // the subtype empty: "data:image/;base64,".
    if (ext.equalsIgnoreCase(JPEG) || ext.equalsIgnoreCase(JPG)) {
      sb.append("jpeg");
    } else if (ext.equalsIgnoreCase(PNG)) {
      sb.append("png");
    }
    sb.append(";base64,");
    byte[] buf = new byte[4096];
    InputStream is = new FileInputStream(b64File);
    int rc = is.read(buf);
    while(rc > -1) {
      // Base64 text is pure ASCII, so decoding each 4096-byte chunk on its own cannot split a
      // character.
      String chunk = new String(buf, 0, rc);
      sb.append(chunk);
      rc = is.read(buf);
    }
    is.close();
    
    datei.setImgSrc(sb.toString());
  }
  
}
