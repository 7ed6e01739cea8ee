/*
 * Stand-in for the MPush client SDK (com.brisavan.api, served by no registry): the charset that
 * the app decodes push bodies and log text with.
 */
package com.brisavan.api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface Constants {

    Charset UTF_8 = StandardCharsets.UTF_8;
}
