package com.garrero.jimmysbackyardbbq;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host: Android's SAX parser hands on element names as local names; the JDK's does so only with namespace
 * processing on. svg-android (SvgView) reads the local names, so the tests' JVM takes this factory (pom.xml),
 * which is the JDK's with namespace processing on, and the app's SVG images are drawn as on a device.
 */
public class HostSAXParserFactory extends SAXParserFactory {

    /**
     * newDefaultInstance gives the JDK's own factory without looking up the configured factory,
     * which would be this class again.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public HostSAXParserFactory() {
        // With namespace processing on, the JDK's parser passes element names as local names.
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // Features are passed on to the JDK factory unchanged.
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
