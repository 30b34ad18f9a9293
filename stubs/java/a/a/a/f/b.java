// Stand-in for a.a.a.f.b, the schema factory of the obfuscated copy of javax.xml.validation that
// com.rallerel.imgo.vast.common.XmlTools validates XML with (the counterpart of
// javax.xml.validation.SchemaFactory; a.b.a.c.d.b.w is its XML Schema implementation). Only the
// chain XmlTools calls: a(source) compiles a schema, the schema's ah_() makes a validator, and the
// validator's a(source) checks a document, throwing when it does not conform. The schema and
// validator types, which XmlTools never names, are nested here over the host's
// javax.xml.validation.
package a.a.a.f;

public abstract class b {

	public abstract Schema a(a.a.a.e.d.b schemaSource) throws Exception;

	public static class Schema {

		private final javax.xml.validation.Schema schema;

		public Schema(javax.xml.validation.Schema schema) {
			this.schema = schema;
		}

		public Validator ah_() {
			return new Validator(schema.newValidator());
		}
	}

	public static class Validator {

		private final javax.xml.validation.Validator validator;

		Validator(javax.xml.validation.Validator validator) {
			this.validator = validator;
		}

		public void a(a.a.a.e.d.b source) throws Exception {
			validator.validate(new javax.xml.transform.stream.StreamSource(source.getInputStream()));
		}
	}
}
