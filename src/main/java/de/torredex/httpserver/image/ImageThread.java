/*
 * Background worker for one ImageActor job. It runs createImage, then setImgSrc from toFile into
 * the given Datei, then tells each registered listener it is done. Listeners are notified once,
 * whether the job succeeds or fails with IOException, and the list is dropped afterwards.
 */
package de.torredex.httpserver.image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageThread extends Thread {

  /**
   * Becomes null in clear, so addListener after the job has ended throws NullPointerException.
   * Listeners must be added before start.
   */
  private List<ThreadListener> listeners = new ArrayList<>();

  private File dir, toFile;
  private String relName;
  private String indicator;
  private int size;
  private Datei datei;
  private String ext;
  
  public ImageThread(File dir, String relName, String indicator, int size, File toFile, Datei datei, String ext) {
    this.dir = dir;
    this.relName = relName;
    this.indicator = indicator;
    this.size = size;
    this.toFile = toFile;
    this.datei = datei;
    this.ext = ext;
  }

  protected void sendFinished() {
    Iterator<ThreadListener> i = this.listeners.iterator();
    while (i.hasNext()) {
      i.next().finished();
    }
  }

  protected void clear() {
    sendFinished();

    listeners.clear();
    listeners = null;
  }

  @Override
  public void run() {
    try {
      ImageActor actor = new ImageActor();
      actor.createImage(dir, relName, indicator, size, toFile);
      // setImgSrc reads toFile as Base64 text, so this suits a relName carrying the _b64 marker,
      // for which createImage writes toFile as Base64.
      actor.setImgSrc(datei, ext, toFile);
      clear();
    } catch (IOException ex) {
      Logger.getLogger(ImageThread.class.getName()).log(Level.SEVERE, null, ex);
      // Listeners are told of completion even after an IOException, and the Datei then keeps no
      // image source. Other exceptions skip the notification.
      clear();
    }
  }

  public void addListener(ThreadListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ThreadListener listener) {
    listeners.remove(listener);
  }

  /**
   * 'listener' informieren, wenn Arbeit geleistet ist.
   */
  public interface ThreadListener {

    public void finished();
  }

}
