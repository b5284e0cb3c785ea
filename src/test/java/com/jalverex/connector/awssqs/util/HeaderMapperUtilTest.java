/*
 * Checks that getDestinationFromString returns a Topic both for a TOPIC: prefixed string, whose
 * prefix is stripped, and for a string with no prefix, which keeps its whole text, slashes
 * included.
 */
package com.jalverex.connector.awssqs.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.Topic;

import org.junit.jupiter.api.Test;

class HeaderMapperUtilTest {

  @Test
  void readsTopicsWithOrWithoutPrefix() {
    Destination prefixed = HeaderMapperUtil.getDestinationFromString("TOPIC:x");
    Destination plain = HeaderMapperUtil.getDestinationFromString("a/b");

    assertThat(prefixed).isInstanceOf(Topic.class).extracting(Destination::getName).isEqualTo("x");
    assertThat(plain).isInstanceOf(Topic.class).extracting(Destination::getName).isEqualTo("a/b");
  }
}
