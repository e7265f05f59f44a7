package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host stand-in: Android's SAXParserFactory hands out a namespace-aware parser, so handlers get
 * localName filled. The JDK's default does not; this wraps it the way a phone behaves. The test
 * configuration selects it (system property javax.xml.parsers.SAXParserFactory).
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	private final SAXParserFactory mDelegate = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		mDelegate.setNamespaceAware(isNamespaceAware());
		mDelegate.setValidating(isValidating());
		return mDelegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mDelegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mDelegate.getFeature(name);
	}
}
