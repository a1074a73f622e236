// Stand-in for the application server's XML form of data beans, written and read by java.beans.
package com.obviro.common.data;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

public class OWDataXMLUtility {

    public static String toXML(IOWDataObject pObject, boolean pPretty) {
        ByteArrayOutputStream _out = new ByteArrayOutputStream();
        try (XMLEncoder _encoder = new XMLEncoder(_out)) {
            _encoder.writeObject(pObject);
        }
        return new String(_out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static Collection fromXML(String pXML) {
        Collection<Object> _objects = new ArrayList<Object>();
        try (XMLDecoder _decoder = new XMLDecoder(new ByteArrayInputStream(pXML.getBytes(StandardCharsets.UTF_8)))) {
            while (true) {
                _objects.add(_decoder.readObject());
            }
        } catch (ArrayIndexOutOfBoundsException _end) {
            // XMLDecoder signals the end of its objects this way
        }
        return _objects;
    }
}
