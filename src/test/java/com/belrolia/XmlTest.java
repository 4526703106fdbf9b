/*
 * Follows XML from the server to the engine. XmlHttp and XmlReader fetch the same served document;
 * XmlReader collects the repeated item nodes and resolves slash paths against a node tree, XmlNode
 * walks and flattens that tree, and jsEngine turns the items into JSON. Further tests cover a
 * reader reused with a new URL, a reader whose server has gone, a reader parsing a raw resource,
 * and the search demo that builds its URL from config.dat.
 */
package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrolia.common.XmlHttp;
import com.belrolia.common.XmlNode;
import com.belrolia.common.XmlReader;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class XmlTest extends BelroliaBase {
    /**
     * Two Item elements under one Result, each with an attribute and two text children, keep every
     * count small enough to check by hand.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result count=\"2\">"
            + "<Item Id=\"x1\"><Code>A01</Code><Name>霍乱</Name></Item>"
            + "<Item Id=\"x2\"><Code>A02</Code><Name>伤寒</Name></Item></Result>";

    @Test
    public void serverXmlBecomesANodeTreeThatPathsAndJsonRead() throws Exception {
        String url = "http://127.0.0.1:" + serve(XML) + "/mas/icd.mas";
        final XmlNode[] root = new XmlNode[1];
        // The callback stores the root in an array because a lambda can only capture effectively
        // final locals. The asserts below read root[0] without waiting, so the callback has run by
        // the time startConn returns.
        new XmlHttp(node -> root[0] = node).startConn(url);
        final boolean[] finished = new boolean[1];
        XmlReader reader = new XmlReader(url);
        reader.setOnParserFinish(r -> finished[0] = true);
        // run is called directly on the test thread, so the listener has fired before the next
        // line.
        reader.run();
        assertTrue(finished[0]);
        ArrayList<XmlNode> items = reader.getNodes();
        assertEquals(2, items.size());
        // Names are matched lowercased: the Id attribute is read as id, and result/item/code finds
        // Result/Item/Code.
        assertEquals("x2", items.get(1).getString("id"));
        assertEquals("2", root[0].getString("count"));

        // Path indexes are zero-based: Item[1] is the second item, and Item[2] is past the end,
        // which gives null.
        assertEquals("伤寒", reader.getNode("Result/Item[1]/Name", root[0]).getString("value"));
        assertEquals("A01", reader.getNode("result/item/code", root[0]).getString("value"));
        assertNull(reader.getNode("Other/Item", root[0]));
        assertNull(reader.getNode("Result/Item[2]", root[0]));

        assertEquals(4, root[0].size());
        ArrayList<XmlNode> level1 = new ArrayList<XmlNode>();
        root[0].getNodes(1, level1);
        assertEquals(2, level1.size());
        ArrayList<XmlNode> order = new ArrayList<XmlNode>();
        // foreachNode lists nodes depth first, each parent before its children, with the root at
        // level 0. The code node at position 2 is therefore at level 2.
        root[0].foreachNode(order);
        assertEquals("result item code name item", String.join(" ",
                order.stream().limit(5).map(n -> n.getString("base")).toArray(String[]::new)));
        assertEquals(2, order.get(2).getLevel());
        ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
        root[0].collectMaps(maps);
        // Seven maps means one per element: the root, two items and four child elements.
        assertEquals(7, maps.size());

        // Both JSON forms start with a count entry under the key lenght. getJson pairs Code as Key
        // with Name as Value, while getQueryJson lists each item's values as Rquery0 and Rquery1.
        assertEquals("{\"ReturnData\":[{\"Value\":2,\"Key\":\"lenght\"},{\"Value\":\"霍乱\",\"Key\":\"A01\"},"
                + "{\"Value\":\"伤寒\",\"Key\":\"A02\"}]}", jsEngine.getJson(items));
        assertEquals("{\"ReturnData\":[{\"Value\":2,\"Key\":\"lenght\"},{\"Rquery0\":\"A01\",\"Rquery1\":\"霍乱\"},"
                + "{\"Rquery0\":\"A02\",\"Rquery1\":\"伤寒\"}]}", jsEngine.getQueryJson(items));
    }

    @Test
    public void aReaderReadsItsNewUrlAndTellsItsListenerWhenTheReadFails() throws Exception {
        int port = serve(XML);
        final int[] finished = new int[1];
        XmlReader reader = new XmlReader("http://127.0.0.1:" + port + "/mas/a.mas");
        reader.setOnParserFinish(r -> finished[0]++);
        reader.run();
        reader.setUrl("http://127.0.0.1:" + port + "/mas/b.mas");
        reader.run();
        // served starts with the request path and a space, which shows the second run asked for
        // b.mas.
        assertTrue(served, served.startsWith("/mas/b.mas "));
        assertEquals(2, reader.getNodes().size());
        server.stop(0);
        server = null;
        // With the server stopped, the third run still calls the listener, bringing the count to
        // 3, and leaves getNodes null.
        reader.run();
        assertEquals(3, finished[0]);
        assertNull(reader.getNodes());
    }

    @Test
    public void aLocalReaderReadsARawResource() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        XmlReader reader = new XmlReader("http://127.0.0.1:1/unused");
        // In local mode the reader parses the given resource, and the URL it was built with is not
        // used.
        reader.setLocation(true);
        reader.setLocationXml(app.getResources().getIdentifier("default_ringtone_vibration_effect", "raw", "android"), app);
        reader.run();
        XmlNode waveform = reader.getNodes().get(0);
        assertEquals("waveform-effect", waveform.getString("base"));
        assertEquals("255", waveform.getChildNode(1).getString("amplitude"));
        assertEquals("12", waveform.getChildNode(1).getString("durationms"));
    }

    @Test
    public void theSearchDemoAsksTheConfiguredServer() throws Exception {
        int port = serve(XML);
        arcData d = new arcData();
        d.setServer("127.0.0.1");
        d.setPort(String.valueOf(port));
        arcTools._saveArcData(arcTools._FullPath("config.dat"), d);
        // The demo takes server and port from config.dat; its request carries IMEI=null and the
        // search term percent-encoded as UTF-8.
        com.belrolia.common.Test.startXmlParser(RuntimeEnvironment.getApplication());
        assertTrue(served, served.startsWith("/mas/icd10.mas?IMEI=null&icd=%E5%AE%89 "));
    }
}
