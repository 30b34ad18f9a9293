// Stand-in for a.b.a.c.d.b.w, the XML Schema (XSD) factory of the obfuscated copy of the Xerces
// validator that com.rallerel.imgo.vast.common.XmlTools creates. It compiles the schema with the
// host's javax.xml.validation W3C XML Schema factory.
package a.b.a.c.d.b;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

public class w extends a.a.a.f.b {

	@Override
	public Schema a(a.a.a.e.d.b schemaSource) throws Exception {
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		return new Schema(factory.newSchema(new StreamSource(schemaSource.getInputStream())));
	}
}
