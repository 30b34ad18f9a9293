/*
 * Checks an XML string against an XSD read from a stream. It returns true only when schema
 * compilation and validation both complete. Any exception from either step is logged with its
 * stack trace and gives false.
 */
package com.rallerel.imgo.vast.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

public class XmlTools
{
  private static String TAG = "XmlTools";
  
  public static boolean validateXml(InputStream schemaStream, String xml)
  {
    boolean valid = false;
    Logger.info(TAG, "Beginning XSD validation.");
    SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    StreamSource schemaSource = new StreamSource(schemaStream);
    // This conversion runs before the try, so a null xml throws instead of returning false.
    // getBytes uses the platform default charset.
    StreamSource xmlSource = new StreamSource(new ByteArrayInputStream(xml.getBytes()));
    try {
      factory.newSchema(schemaSource).newValidator().validate(xmlSource);
      // valid is set only after validate returns without throwing.
      valid = true;
      Logger.info(TAG, "Completed XSD validation..");
    }
    catch (Exception e) {
      Logger.errorWithThrowable(TAG, e.getMessage(), e);
    }
    return valid;
  }
}
