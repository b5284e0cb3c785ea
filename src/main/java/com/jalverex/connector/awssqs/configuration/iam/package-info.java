/**
 * Treats type usages in this package as non-null by default under JSpecify.
 */
@NullMarked
package com.jalverex.connector.awssqs.configuration.iam;

import org.jspecify.annotations.NullMarked;
