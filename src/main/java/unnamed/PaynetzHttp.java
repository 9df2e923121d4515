/*
 * Helpers for talking to the payment server. postForm sends a form-encoded body over HTTPS and
 * returns the response text, or an error string when the status is not 200. encode prepares each
 * form value for that body. parseXml turns a response string into a DOM Document, with DOCTYPE
 * declarations turned off.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class PaynetzHttp {

    public static String postForm(String urlString, String postData) throws IOException {
        URL url = new URL(urlString);
        // TlsSocketFactory's setup runs before the connection is opened, and its hostname verifier
        // is then set on this connection.
        TlsSocketFactory.installTrustManagers();
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        httpsURLConnection.setHostnameVerifier(TlsSocketFactory.hostnameVerifier);
        httpsURLConnection.setDoInput(true);
        httpsURLConnection.setDoOutput(true);
        httpsURLConnection.setUseCaches(false);
        httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        DataOutputStream outputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
        // writeBytes keeps only the low eight bits of each char, so postData must already be
        // ASCII, for example values passed through encode.
        outputStream.writeBytes(postData);
        outputStream.flush();
        outputStream.close();
        System.out.println("InvoicePayment - PostToPaynetz - sendToPaynetz() - conn : " + httpsURLConnection);
        System.out.println("InvoicePayment - PostToPaynetz - sendToPaynetz() - conn.getContentType() : " + httpsURLConnection.getContentType());
        System.out.println("InvoicePayment - PostToPaynetz - sendToPaynetz() - conn.getResponseCode() : " + httpsURLConnection.getResponseCode());
        System.out.println("InvoicePayment - PostToPaynetz - sendToPaynetz() - conn.getResponseMessage() : " + httpsURLConnection.getResponseMessage());
        // Only 200 counts as success. Any other code is returned as text instead of thrown, so a
        // 404 gives "Error :: 404 Message :: Not Found" and callers must check for that prefix.
        // Network failures still throw IOException.
        if (httpsURLConnection.getResponseCode() == 200) {
            System.out.println("InvoicePayment - PostToPaynetz - sendToPaynetz() - Getting Content");

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));

            // Lines are joined without separators
            String line;
            // Lines are joined with no separator, so "a" and "b" on two lines become "ab".
            String response = "";
            while ((line = reader.readLine()) != null) {
                response = response + line;
            }

            reader.close();
            System.out.println("InvoicePayment - PostToPaynetz - sendToPaynetz() - Got Content");
            System.out.println(response);
            return response;
        } else {
            System.out.println("InvoicePayment - PostToPaynetz - sendToPaynetz() - conn.getResponseMessage() : " + httpsURLConnection.getResponseMessage());
            return "Error :: " + httpsURLConnection.getResponseCode() + " Message :: " + httpsURLConnection.getResponseMessage();
        }
    }

    /** One value of a form body, URL-encoded as application/x-www-form-urlencoded needs ("null" for none). */
    static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    public static Document parseXml(String xml) {
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references are not expanded, and the feature below rejects any input that has a
        // DOCTYPE.
        factory.setExpandEntityReferences(false);
        try {
            // Parsers without this feature throw, and parsing then goes on without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser
        }

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(xml));
            // For example, "<a><b>1</b></a>" gives a Document whose root element is a.
            document = builder.parse(source);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
        }

        // The result is null whenever the builder cannot be made or the input is not well-formed,
        // and the cause is only logged.
        return document;
    }
}
