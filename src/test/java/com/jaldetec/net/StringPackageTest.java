package com.jaldetec.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A string package that NetManager sends is written and read back with its text whole. */
public class StringPackageTest {

	@Test
	public void nonAsciiTextIsWrittenAndReadBack() {
		// Multi-byte characters mixed with ASCII make the byte length differ from the character
		// count.
		StringPackage sent = new StringPackage("举手 hand up");
		byte[] buffer = sent.write();
		sent.writePkgHeader(buffer);
		StringPackage read = new StringPackage();
		read.read(buffer);
		assertEquals("举手 hand up", read.getString());
	}
}
