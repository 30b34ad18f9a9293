// Stand-in for a.a.a.e.d.b, the stream source of the obfuscated copy of javax.xml.validation that
// com.rallerel.imgo.vast.common.XmlTools validates XML with (the counterpart of
// javax.xml.transform.stream.StreamSource). Only what XmlTools and the other stand-ins use: a
// source over an InputStream.
package a.a.a.e.d;

import java.io.InputStream;

public class b {

	private final InputStream inputStream;

	public b(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
