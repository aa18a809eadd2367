// Stand-in for the ksoap2 SOAP client (no registry serves it): only the members this app calls, written from its callers.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject request;
    private Object response;

    /**
     * This stub drops the version argument, unlike ksoap2, whose envelope keeps it and picks its
     * envelope and encoding namespaces from it; toXml here always writes SOAP 1.2.
     */
    public SoapSerializationEnvelope(int version) { }

    public void setOutputSoapObject(SoapObject request) { this.request = request; }

    public Object getResponse() { return response; }

    /** The SOAP 1.2 request; with dotNet the properties take the method's namespace, as .NET services expect. */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:v=\"" + ENV12 + "\"><v:Body>");
        String tag = dotNet ? request.name : "n0:" + request.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (PropertyInfo p : request.properties) {
            sb.append('<').append(p.name).append('>').append(escape(String.valueOf(p.value))).append("</").append(p.name).append('>');
        }
        return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads the answer: the text of the first element inside the method's response element, or a fault. */
    public void parseResponse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        response = null;
        int depth = -1;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if ("Body".equals(parser.getName())) {
                depth = parser.getDepth();
            } else if (depth > 0 && parser.getDepth() == depth + 1 && "Fault".equals(parser.getName())) {
                // In this stub a fault body fails here with XmlPullParserException, whereas ksoap2
                // keeps the fault and throws a SoapFault from getResponse.
                throw new XmlPullParserException("SOAP fault: " + faultText(parser), parser, null);
            } else if (depth > 0 && parser.getDepth() == depth + 2) {
                response = new SoapPrimitive(parser.nextText());
                return;
            }
        }
        if (depth < 0) throw new XmlPullParserException("no SOAP body in the answer", parser, null);
    }

    private static String faultText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        for (int d = parser.getDepth(), e = parser.next(); !(e == XmlPullParser.END_TAG && parser.getDepth() == d); e = parser.next()) {
            if (e == XmlPullParser.TEXT && !parser.isWhitespace()) sb.append(parser.getText().trim()).append(' ');
        }
        return sb.toString().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
