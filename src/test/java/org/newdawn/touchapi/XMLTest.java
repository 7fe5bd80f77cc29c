/*
 * Checks that XML text parsed through the platform parser gives elements with typed attribute
 * lookups, defaults, child lists and descriptive errors, and that malformed input fails with an
 * IOException.
 */
package org.newdawn.touchapi;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.newdawn.touchapi.android.AndroidXMLUtil;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;

public class XMLTest {
	/** A context whose only part in use is the platform's XML parser, as GameView gives it */
	private final GameContext context = (GameContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {GameContext.class}, (proxy, method, args) -> new AndroidXMLUtil());

	@Test
	public void parsesAttributesChildrenAndDefaults() throws IOException {
		// The text and the comment inside type are not children: it has item, drop and item, so
		// three, and root has type and other, so two.
		XMLElement root = XMLUtil.parse(context, "<types a=\"1\"><type name=\"Rat\" hp=\"5\" boss=\"true\" f=\"0.5\">text"
				+ "<item name=\"Gold\"/><!-- c --><drop/><item name=\"Key\"/></type><other/></types>");
		assertEquals("types", root.getName());
		assertEquals(2, root.getChildren().size());
		XMLElement type = root.getChildren().get(0);
		assertEquals("Rat", type.getAttribute("name"));
		assertNull(type.getAttribute("portrait"));
		assertEquals(5, type.getIntAttribute("hp"));
		// A default is used only when the attribute is absent, so hp keeps 5 though 7 is given.
		assertEquals(7, type.getIntAttribute("missing", 7));
		assertEquals(5, type.getIntAttribute("hp", 7));
		assertTrue(type.getBoolAttribute("boss"));
		assertFalse(type.getBoolAttribute("missing", false));
		assertEquals(0.5f, type.getFloatAttribute("f"), 0);
		assertEquals(3, type.getChildren().size());
		assertEquals("Key", type.getChildrenNamed("item").get(1).getAttribute("name"));
		// Looking children up by name is case sensitive.
		assertEquals(0, type.getChildrenNamed("Item").size());
		assertEquals(0, root.getChildren().get(1).getChildren().size());
		try {
			// Without a default a missing attribute throws, and the message names both the
			// attribute and the element.
			type.getIntAttribute("level");
			fail("a missing attribute without a default must throw");
		} catch (VerboseRuntimeException e) {
			assertTrue(e.getMessage().contains("level"));
			assertTrue(e.getMessage().contains("type"));
		}
	}

	@Test(expected = IOException.class)
	public void malformedXmlIsAnIOException() throws IOException {
		// The type element is never closed.
		XMLUtil.parse(context, "<types><type></types>");
	}
}
