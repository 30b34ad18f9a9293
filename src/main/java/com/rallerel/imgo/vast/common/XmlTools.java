package com.rallerel.imgo.vast.common;

import a.b.a.c.d.b.w;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class XmlTools
{
  private static String TAG = "XmlTools";
  
  /**
   * Returns true only when the chained calls finish without an exception. The xml is encoded with
   * the default charset, and a null xml throws before the try.
   */
  public static boolean validateXml(InputStream schemaStream, String xml)
  {
    boolean valid = false;
    Logger.info(TAG, "Beginning XSD validation.");
    a.a.a.f.b factory = new w();
    a.a.a.e.d.b schemaSource = new a.a.a.e.d.b(schemaStream);
    a.a.a.e.d.b xmlSource = new a.a.a.e.d.b(new ByteArrayInputStream(xml.getBytes()));
    try {
      factory.a(schemaSource).ah_().a(xmlSource);
      valid = true;
      Logger.info(TAG, "Completed XSD validation..");
    }
    catch (Exception e) {
      Logger.errorWithThrowable(TAG, e.getMessage(), e);
    }
    return valid;
  }
}
