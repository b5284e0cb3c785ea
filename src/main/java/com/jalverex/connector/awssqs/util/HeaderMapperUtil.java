/*
 * Converts between JCSMP destinations and the prefixed text form carried in message headers, so a
 * queue or topic can travel as a string and be rebuilt.
 */
package com.jalverex.connector.awssqs.util;

import com.solacesystems.jcsmp.Destination;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.Queue;

public final class HeaderMapperUtil {

  private static final String QUEUE_PREFIX = "QUEUE:";
  private static final String TOPIC_PREFIX = "TOPIC:";

  private HeaderMapperUtil() {
  }

  // A destination is written as QUEUE:name or TOPIC:name; a string with neither prefix is a topic
  public static Destination getDestinationFromString(String destination) {
    if (destination.startsWith(QUEUE_PREFIX)) {
      // Only the prefix is removed: QUEUE:replies gives the queue named replies.
      return JCSMPFactory.onlyInstance().createQueue(destination.substring(QUEUE_PREFIX.length()));
    }
    if (destination.startsWith(TOPIC_PREFIX)) {
      return JCSMPFactory.onlyInstance().createTopic(destination.substring(TOPIC_PREFIX.length()));
    }
    return JCSMPFactory.onlyInstance().createTopic(destination);
  }

  public static String getDestinationAsString(Destination destination) {
    // Anything that is not a Queue is written with TOPIC:, so the result always carries a prefix;
    // the queue replies becomes QUEUE:replies and reads back as that queue.
    return (destination instanceof Queue ? QUEUE_PREFIX : TOPIC_PREFIX) + destination.getName();
  }
}
