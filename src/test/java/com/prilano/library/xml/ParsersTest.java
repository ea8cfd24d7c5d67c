/*
 * Feeds small in-memory XML documents to anonymous XmlParser and FeedParser subclasses and records
 * each callback as a string. XmlParser reports each open tag with a depth starting at 1, then that
 * tag's attributes, then text with its enclosing tag. It closes innermost first and reports
 * completion last. FeedParser evaluates the title for each //item node, reporting each with a
 * zero-based index and the total. It then calls onComplete once with all items.
 */
package com.prilano.library.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private static final String FEED = "<rss><channel><item><title>One</title></item><item><title>Two</title></item></channel></rss>";

    @Test
    public void theXmlParserReportsTagsAttributesAndText() {
        List<String> events = new ArrayList<>();
        new XmlParser("<a x=\"1\"><b>hi</b></a>", StandardCharsets.UTF_8, false) {
            public void onOpenTag(String tag, int depth) { events.add("<" + tag + depth); }
            public void onCloseTag(String tag, int depth) { events.add(">" + tag + depth); }
            public void onAttribute(String tag, int depth, String key, String value) { events.add(tag + "." + key + "=" + value); }
            public void onText(String tag, int depth, String text) { events.add(tag + ":" + text); }
            public void onError(Exception e) { events.add("error"); }
            public void onComplete() { events.add("done"); }
        }.parse();
        // Any error event would add "error" and break this equality, so the check also proves the
        // input parsed cleanly.
        assertEquals(List.of("<a1", "a.x=1", "<b2", "b:hi", ">b2", ">a1", "done"), events);
    }

    @Test
    public void theFeedParserReportsEachItemThenAll() {
        List<String> titles = new ArrayList<>();
        List<Integer> total = new ArrayList<>();
        // No parse call follows, yet the lists are filled by the time the constructor returns, so
        // the constructor runs the XPath query and the callbacks itself.
        new FeedParser(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), "//item",
                Collections.singletonMap("title", XPathConstants.STRING), false) {
            public void onComplete(String expression, List<Map<String, Map.Entry<QName, Object>>> elements) { total.add(elements.size()); }
            public void onItem(String expression, Map<String, Map.Entry<QName, Object>> element, Node node, XPath xpath, int current, int count) {
                // current is zero-based, hence the + 1. The second item therefore reads "Two 2/2".
                titles.add(element.get("title").getValue() + " " + (current + 1) + "/" + count);
            }
            public void onError(Exception exception) { titles.add("error"); }
            // Both error callbacks add "error", which would show up in titles and fail the first
            // assertion.
            public void onError(String expression, Node node, XPath xpath, int current, int count, Exception exception) { titles.add("error"); }
        };
        assertEquals(List.of("One 1/2", "Two 2/2"), titles);
        // onComplete fires once, and its list holds both items.
        assertEquals(List.of(2), total);
    }
}
