/*
 * Compares every id in target/aapt/R.java with the field of the same name in the compiled
 * cn.calsania.vspace.R, class by class.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource the build packs carries the id that the given R.java gives it (res/values/public.xml). */
public class ResourceIdsTest {

	@Test
	public void packedResourcesKeepTheIdsOfRJava() throws Exception {
		String packed = new String(Files.readAllBytes(Paths.get("target/aapt/R.java")), "UTF-8");
		// A class body is taken to end at a closing brace indented by four spaces, so the match
		// depends on how that file is laid out.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(packed);
		int checked = 0;
		while (type.find()) {
			if (type.group(1).equals("styleable")) {
				continue;
			}
			Matcher entry = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (entry.find()) {
				Field given = Class.forName("cn.calsania.vspace.R$" + type.group(1)).getField(entry.group(1));
				assertEquals(type.group(1) + "." + entry.group(1), given.getInt(null), Integer.decode(entry.group(2)).intValue());
				checked++;
			}
		}
		// Requiring more than 100 checks makes the test fail if the patterns stop matching,
		// instead of passing on nothing.
		assertTrue(checked > 100);
	}
}
