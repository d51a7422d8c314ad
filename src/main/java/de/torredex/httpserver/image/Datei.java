/*
 * Holds what a listing shows for one directory entry: its name, path, type, picture flag,
 * thumbnail URL and inline image source. Setting the type also sets the icon class, so setTyp
 * keeps typKlasse in step with typ, and a later setTypKlasse call can override it.
 */
package de.torredex.httpserver.image;

/**
 * bereitet eine Datei zur Anzeige auf.
 *
 * Der Typ (String) ist 'datei' oder 'ordner' und bestimmt die Typ-Klasse.
 * 
 */
public class Datei {
  public static final String TYP_DATEI = "datei";
  public static final String TYP_ORDNER = "ordner";
  
  public static final String TK_DATEI = "icon-doc-inv";
  public static final String TK_ORDNER = "icon-folder";
  
  private String name;
  private String typKlasse;
  private String typ;
  private boolean bild=false;
  private String pfad;
  private String miniurl;
  private String imgsrc;
  
  public String getImgSrc() {
    return this.imgsrc;
  }
  public void setImgSrc(String imgSrc) {
    this.imgsrc = imgSrc;
  }
  public String getMiniurl() {
    return this.miniurl;
  }  
  public void setMiniurl(String miniurl) {
    this.miniurl = miniurl;
  }
  public String getTypKlasse() {
    return this.typKlasse;
  }
  public void setTypKlasse(String typKlasse) {
    this.typKlasse = typKlasse;
  }
  public String getName() {
    return this.name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getTyp() {
    return this.typ;
  }
  public void setTyp(String typ) {
    this.typ=typ;
    // A null typ throws NullPointerException here. Any value other than the two constants falls
    // back to the file icon, e.g. "ordner" gives "icon-folder" but "link" gives "icon-doc-inv".
    switch (typ) {
      case TYP_DATEI:
        setTypKlasse(TK_DATEI);
        break;
      case TYP_ORDNER:
        setTypKlasse(TK_ORDNER);
        break;
      default:
        setTypKlasse(TK_DATEI);
    }
  }
  public boolean isBild() {
    return this.bild;
  }
  public void setBild(boolean istBild) {
    this.bild = istBild;
  }
  public String getPfad() {
    return this.pfad;
  }
  public void setPfad(String pfad) {
    this.pfad = pfad;
  }
  
}
