/*
 * Tests the XML helpers on small fixtures: Datagram reads a header, a body and grouped items;
 * Express tests a node against attribute, child and literal predicates joined by and and or;
 * DomUtil parses, serializes, finds declared encodings and walks a tree through a DomHandler;
 * Assets reads a shipped asset directly and through an asset URL while reporting progress.
 */
package com.xml.parse;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class XmlParseTest {
	/**
	 * Two item groups with ids a and b; item 1 alone has an extra attribute, sn.
	 */
	static final String XML = "<package><header><tradeId>T1</tradeId><succeed>TRUE</succeed>"
			+ "<errMsg>ok</errMsg></header><body><svrTime>20261212</svrTime>"
			+ "<items id='a'><item id='1' sn='x'><name>A1</name></item><item id='2'><name>A2</name></item></items>"
			+ "<items id='b'><item id='3'><name>B3</name></item></items></body></package>";

	@Test
	public void datagramReadsHeaderBodyAndItems() {
		Datagram d = new Datagram(XML);
		assertEquals("T1", d.getTradeId());
		assertTrue(d.getSucceed());
		assertEquals("ok", d.getErrMsg());
		// A header field that is missing reads as an empty string.
		assertEquals("", d.getErrCode());
		assertEquals("20261212", d.getServerTime());
		// Without an argument, items from every group count.
		assertEquals(3, d.getItems().size());
		List<Map<String, String>> b = d.getItems("b");
		assertEquals(1, b.size());
		assertEquals("B3", b.get(0).get("name"));
		// An item's map holds both its attributes and its child elements' texts, so name and sn
		// sit side by side.
		Map<String, String> item = d.getItem("1");
		assertEquals("A1", item.get("name"));
		assertEquals("x", item.get("sn"));
		// Text that does not parse gives a datagram that reports no success instead of throwing.
		assertFalse(new Datagram("not xml").getSucceed());
	}

	@Test
	public void expressEvaluatesPredicates() {
		Node item = DomUtil.xmlParse("<item id='1' kind='k'><name>A1</name></item>").getDocumentElement();
		assertTrue(Express.isExpNode(item, "@id='1'"));
		assertTrue(Express.isExpNode(item, "(name='A1') and (@kind='k')"));
		assertFalse(Express.isExpNode(item, "(name='A2') and (@kind='k')"));
		// An and-chain fails as soon as one part fails, here the third.
		assertFalse(Express.isExpNode(item, "(name='A1') and (@kind='k') and (@id='2')"));
		assertTrue(Express.isExpNode(item, "(name='A2') or (@kind='k')"));
		// A missing attribute never matches.
		assertFalse(Express.isExpNode(item, "@missing='1'"));
		// Both sides may be quoted literals, in single or double quotes.
		assertTrue(Express.isExpNode(item, "'a'=\"a\""));
		// An empty expression matches every node.
		assertTrue(Express.isExpNode(item, ""));
	}

	@Test
	public void domUtilRoundTripsAndFindsCharsets() throws Exception {
		Document doc = DomUtil.xmlParse("<a x=\"1\"><b>t</b><!--c--></a>");
		String out = DomUtil.toString(doc);
		// The comment is dropped on output; endsWith allows for an XML declaration in front.
		assertTrue(out, out.endsWith("<a x=\"1\"><b>t</b></a>"));
		// Serializing a parsed copy of the output gives the same text, so the form is stable.
		assertEquals(out, DomUtil.toString(DomUtil.xmlParse(out)));

		assertEquals("GB2312", DomUtil.getXmlEncoding("<?xml version=\"1.0\" encoding=\"GB2312\"?><a/>".getBytes()));
		// The encoding is returned as written, keeping its case and accepting single quotes.
		assertEquals("gbk", DomUtil.getXmlEncoding("<?xml version='1.0' encoding='gbk'?><a/>".getBytes()));
		assertNull(DomUtil.getXmlEncoding("<a/>".getBytes()));
		assertNull(DomUtil.getXmlCharset("<a/>".getBytes()));
		// getXmlCharset reads an HTML meta charset, in either the content form or the charset
		// attribute.
		assertEquals("gbk", DomUtil.getXmlCharset("<meta content=\"text/html; charset=gbk\"/>".getBytes()));
		assertEquals("big5", DomUtil.getXmlCharset("<meta charset=\"big5\"><p/>".getBytes()));
		byte[] gbk = "<?xml version=\"1.0\" encoding=\"GBK\"?><a>汉字</a>".getBytes("GBK");
		// GBK bytes are decoded by their declared encoding and returned with the declaration
		// rewritten to utf-8.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><a>汉字</a>",
				DomUtil.getXmlString(Stream.bytes2InputStream(gbk), "UTF-8", null));
	}

	@Test
	public void recuParseWalksEveryNode() {
		final List<String> calls = new ArrayList<String>();
		Element root = DomUtil.xmlParse("<a k='v'><b>t</b><!--c--><![CDATA[d]]></a>", new DomHandler() {
			public void parseDocBegin(Document doc) { calls.add("begin"); }
			public void parseDocEnd(Document doc) { calls.add("end"); }
			public void parseElementBegin(Element item) { calls.add("<" + item.getTagName()); }
			public void parseElementEnd(Element item) { calls.add(item.getTagName() + ">"); }
			public void parseElementAttrib(Element item, Node attr, String name, String value) { calls.add(name + "=" + value); }
			public void parseComment(String s) { calls.add("!" + s); }
			public void parseText(Node node, String s) { calls.add("'" + s); }
			public void parseCData(String s) { calls.add("[" + s); }
			public void parseEntityRef(String s) { calls.add("&" + s); }
			public void parseUnknownNode(String msg) { calls.add("?"); }
		});
		assertEquals("a", root.getTagName());
		// Events come in document order: attributes right after their element opens, then text,
		// comment and CDATA, each element closed before the document ends; this input raises no
		// entity-reference or unknown-node events.
		assertEquals("[begin, <a, k=v, <b, 't, b>, !c, [d, a>, end]", calls.toString());
	}

	@Test
	public void assetsReadTheShippedSettingsThroughStream() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The shipped config.properties asset must contain a clienturl entry.
		String text = Assets.readAssetFile(ctx, "config.properties");
		assertTrue(text, text.contains("clienturl="));
		final int[] progress = {0};
		TaskListener listener = new TaskListener() {
			public void onCheckAbort() {}
			public void onChangeInt(int p) { progress[0] = p; }
			public void onChangeMsg(String msg, long timeMillis) {}
			public void onComplete() {}
		};
		assertEquals(text, Assets.getXmlFromUrl(ctx, Assets.getUrl("config.properties"), "UTF-8", listener));
		// The last progress value is the asset's size in UTF-8 bytes.
		assertEquals(text.getBytes("UTF-8").length, progress[0]);
		// A plain file name that is not an asset URL gives null, as does a missing asset.
		assertNull(Assets.getXmlFromUrl(ctx, "a.xml", "UTF-8", listener));
		assertNull(Assets.getFileStream(ctx, "missing.xml"));
	}
}
